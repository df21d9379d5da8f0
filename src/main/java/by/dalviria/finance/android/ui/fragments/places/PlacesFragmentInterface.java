/*
 * Contract the places screen offers its parts: the current filter, per-type place data,
 * notifications when the list becomes enabled or disabled, map and panel control, and location
 * through LocationProvider.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.database.Cursor;
import android.view.View;

import by.dalviria.finance.android.notification.LocationProvider;
import by.dalviria.shared.observable.StickyValue;
import by.dalviria.shared.observable.Subscribable;

public interface PlacesFragmentInterface extends LocationProvider {


    PlacesFilter getFilter();

    StickyValue<Cursor> onPlacesUpdated(PlaceTypeFilter filter);

    Subscribable<Runnable> onListEnabled();

    Subscribable<Runnable> onListDisabled();

    void showOnMap();

    void enableDragging();

    void disableDragging();

    void setScrollableView(View scrollableView);
}
