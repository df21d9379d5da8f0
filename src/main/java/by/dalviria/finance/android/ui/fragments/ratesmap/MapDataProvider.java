/*
 * Looks up a data item of the given type for a map marker.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import com.google.android.gms.maps.model.Marker;

public interface MapDataProvider<Data> {
	Data getDataItem(Marker pMarker);
}
