/*
 * Shows the places of one PlaceTypeFilter as a tab inside a parent places fragment. factory builds
 * the tab descriptor that matches filters of that type, switches the shared filter to it, and
 * creates a Branches or Atms fragment with the type stored in its arguments. When the view is
 * created, the fragment subscribes to the parent's enable, disable and places-updated streams.
 * Each cursor that arrives through receive is passed to showData, and tapping an item opens the
 * branch screen. Subscriptions are removed in onDestroyView using the same listener instances.
 */
package by.dalviria.finance.android.ui.fragments.places.list;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.db.extractors.PlaceExtractor;
import by.dalviria.finance.android.functional.TabFragmentFactory;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.BaseCursorFragment;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlaceTypeFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFragmentInterface;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.ui.widgets.LockableListView;

import java.sql.SQLException;

public class PlacesListFragment extends BaseCursorFragment <Place, PlacesListAdapter>
        implements Receiver<Cursor> {

    private PlacesFragmentInterface mParent;
    private LockableListView mListView;
    private PlaceTypeFilter mPlaceTypeFilter;

    /**
     * Each call returns a new descriptor bound to the given type, and the tab host uses it to
     * title, match, switch to and build the tab.
     */
    public static TabFragmentFactory<PlacesFilter> factory(PlaceTypeFilter type) {
        return new TabFragmentFactory<PlacesFilter>() {
            @Override
            public String title() {
                return type.title();
            }

            @Override
            public boolean match(PlacesFilter filter) {
                // A null filter never matches. Otherwise the tab matches only when the filter's
                // type equals this one.
                return filter != null && filter.typeFilter().equals(type);
            }

            @Override
            public PlacesFilter updateFilter(PlacesFilter filter) {
                // Logs the mode switch to analytics before returning the filter copy that carries
                // this type.
                HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.empty(), new TrackingEvent("banks_exchangers_ATMs", "switch_mode", type.trackerTitle()));
                return filter.withType(type);
            }

            @Override
            public Fragment create() {
                Fragment fragment;
                // Only PlaceType.BRANCH gets the branches list. Every other place type falls back
                // to the ATM list.
                if (type.placeType() == PlaceType.BRANCH) {
                    fragment = new BranchesListFragment();
                } else {
                    fragment = new AtmsListFragment();
                }
                Bundle b = new Bundle();
                // This key must match the one read in onAttach, which casts the value back to
                // PlaceTypeFilter.
                b.putSerializable("places_type_filter", type);
                fragment.setArguments(b);
                return fragment;
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        // The parent fragment must implement PlacesFragmentInterface, or this cast throws. Both
        // the parent and the type filter are read here so they are set before any view or adapter
        // work.
        mParent = (PlacesFragmentInterface) getParentFragment();
        mPlaceTypeFilter = (PlaceTypeFilter) getArguments().getSerializable("places_type_filter");
        super.onAttach(activity);
    }

    @Override
    protected PlacesListAdapter createAdapter(Cursor c) {
        // The adapter keeps the parent's filter object and checks its location on every bind to
        // decide whether to show distances.
        return new PlacesListAdapter(mParent.getFilter(), getActivity(), c);
    }

    @Override
    protected CursorManager createDataManager(Activity activity) {
        return null;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_places_list;
    }

    @Override
    protected boolean hasAds() {
        return false;
    }

    @Override
    protected int listViewId() {
        return R.id.listView;
    }

    @Override
    protected boolean resetStateOnRestore() {
        return false;
    }

    @Override
    protected Extractor<Place> dataExtractor(DatabaseHelper helper) {
        try {
            return new PlaceExtractor(helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onItemSelected(Place place) {
        // The Place handed in by the base list selection opens its branch screen.
        getNavigationController().showBranchScreen(place);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (LockableListView) view.findViewById(R.id.listView);
        // onDestroyView removes these three subscriptions using the same mEnable, mDisable and
        // this instances. Those listeners must therefore stay fixed, or unsubscribing would miss
        // them.
        ignoreErrors(() -> {
            mParent.onListEnabled().subscribe(mEnable);
            mParent.onListDisabled().subscribe(mDisable);
            mParent.onPlacesUpdated(mPlaceTypeFilter).subscribe(PlacesListFragment.this);
            mParent.setScrollableView(mListView);
        });
    }

    /**
     * onVisible wraps each lock change. Unlocking or locking the list view follows the parent's
     * list enable and disable events.
     */
    private final Runnable mEnable = onVisible(() -> mListView.setLocked(false));
    private final Runnable mDisable = onVisible(() -> mListView.setLocked(true));

    @Override
    public void onDestroyView() {
        ignoreErrors(() -> {
            mParent.onListEnabled().unSubscribe(mEnable);
            mParent.onListDisabled().unSubscribe(mDisable);
            mParent.onPlacesUpdated(mPlaceTypeFilter).unSubscribe(PlacesListFragment.this);
        });
        super.onDestroyView();
    }

    @Override
    public void receive(Cursor value) {
        // Re-registers the list as the parent's scrollable view on every data delivery, not only
        // when the view is created.
        mParent.setScrollableView(mListView);
        // An empty cursor empties the list. A non-empty cursor reaches showData already on its
        // first row.
        value.moveToFirst();
        showData(value);
    }

}
