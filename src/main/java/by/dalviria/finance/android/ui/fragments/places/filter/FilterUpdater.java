/*
 * Maps a filter and one update value to a resulting filter, in the shape of
 * PlacesFilter::withPartners.
 */
package by.dalviria.finance.android.ui.fragments.places.filter;

public interface FilterUpdater<Filter, Update> {

    Filter update(Filter filter, Update update);
}
