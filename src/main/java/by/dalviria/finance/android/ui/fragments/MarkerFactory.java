/*
 * Builds map marker options from one data item for BaseMapFragment.addMarkers.
 */
package by.dalviria.finance.android.ui.fragments;

import com.google.android.gms.maps.model.MarkerOptions;

public interface MarkerFactory<Data> {

    MarkerOptions create(Data data);
}
