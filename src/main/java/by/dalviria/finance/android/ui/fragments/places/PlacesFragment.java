/*
 * Shows bank branches and ATMs for a city as a map on top with a tabbed list below; in portrait
 * the list sits in a sliding panel over the map. A PlacesFilter, read from a serialized preference
 * and written back on every change, drives loading. reloadData and showData cancel any running
 * load, ask RxPlacesManager for a Cursor on an IO thread, and deliver it on the main thread. The
 * Cursor goes both to the map and empty-state logic and to a per-type StickyValue that child
 * fragments reach through PlacesFragmentInterface. Panel state decides whether the map is enabled
 * and which of two RunnableQueues (list enabled or disabled) fires. onAttach must run before
 * onViewCreated, which builds the queues and starts the first load.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.data.city.MainCities;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.functional.TabFragmentFactory;
import by.dalviria.finance.android.managers.rx.RxBanksManager;
import by.dalviria.finance.android.managers.rx.RxPlacesManager;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.fragments.places.list.AtmsListFragment;
import by.dalviria.finance.android.ui.fragments.places.list.BranchesListFragment;
import by.dalviria.finance.android.ui.fragments.places.list.PlacesListFragment;
import by.dalviria.finance.android.ui.fragments.places.map.PlacesMapFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.observable.RunnableQueue;
import by.dalviria.shared.observable.StickyValue;
import by.dalviria.shared.observable.Subscribable;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.widget.tabs.SlidingTabLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlacesFragment extends BaseFragment implements PlacesFragmentInterface {
    private View mBottomContainer;
    private View mProgressParent;
    private SlidingUpPanelLayout mSlidingLayout;
    private View mNoDataMessage;
    private View mNoWifiMessage;
    private ViewPager mViewPager;

    /**
     * Tab order is fixed: position 0 builds the branch list and position 1 the ATM list, and
     * TabFragmentsHelper maps a position back to a filter through these factories.
     */
    private TabFragmentsHelper<PlacesFilter> mTabFragmentsHelper =
            new TabFragmentsHelper<>(Arrays.<TabFragmentFactory<PlacesFilter>>asList(
                    PlacesListFragment.factory(new PlaceTypeFilter(PlaceType.BRANCH)),
                    PlacesListFragment.factory(new PlaceTypeFilter(PlaceType.ATM))
            ));

    private static final String KEY_PLACES_FILTER = "places_filter.key";
    /**
     * The default passed here is Minsk with branches; mPlacesFilter starts from the stored value
     * at construction, so the last chosen filter is reused.
     */
    private final SerializedPreference<PlacesFilter> mPersistentPlacesFilter = new SerializedPreference<>(
            FinanceTutBy.getInstance(), KEY_PLACES_FILTER, new PlacesFilter(MainCities.MINSK,
            new PlaceTypeFilter(PlaceType.BRANCH)));
    private PlacesFilter mPlacesFilter = mPersistentPlacesFilter.get();

    private RunnableQueue mOnListEnabled;
    private RunnableQueue mOnListDisabled;

    private int mPreviousMapBottom;
    private PlacesMapFragment mPlacesMapFragment;
    private RxPlacesManager mPlacesManager;
    private Disposable mCurrentGetData;
    /**
     * One StickyValue per place type, created lazily by onPlacesUpdated, so a subscriber can
     * register before any data for its type has loaded.
     */
    private Map<PlaceTypeFilter, StickyValue<Cursor>> mOnPlacesUpdated = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // сбрасываем сохранённые настройки фрагментов списков
        TutApplication.getInstance().getSharedPreferences(BranchesListFragment.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().apply();
        TutApplication.getInstance().getSharedPreferences(AtmsListFragment.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().apply();
    }

    private void layoutMap() {
        // Shifts the map centre by half of how far the bottom container's top moved since the last
        // call, e.g. previous 800 and now 500 gives moveCenter(150); then records the new top so
        // the next call measures from here, which needs mPreviousMapBottom set first.
        mPlacesMapFragment.moveCenter((mPreviousMapBottom - mBottomContainer.getTop()) / 2);
        mPreviousMapBottom = mBottomContainer.getTop();
    }


    private final SlidingUpPanelLayout.PanelSlideListener mPanelSlideListener = new PanelSlideListener() {

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            // Only these three states act; any other panel state, such as dragging, is ignored.
            if (newState == PanelState.ANCHORED) {
                onPanelAnchored();
            } else if (newState == PanelState.COLLAPSED) {
                onPanelCollapsed();
            } else if (newState == PanelState.EXPANDED) {
                onPanelExpanded();
            }
        }

        @Override
        public void onPanelSlide(View panel, float progress) {
        }

        void onPanelAnchored() {
            // Anchored: the list is not full screen, so list-disabled runnables fire, the map
            // stays non-interactive and is recentred on its visible part.
            mPlacesMapFragment.disable();
            mOnListDisabled.run();
            layoutMap();
        }

        void onPanelCollapsed() {
            // Collapsed shows the map fully, so it becomes interactive, and this counts as the map
            // being opened for analytics.
            mPlacesMapFragment.enable();
            mOnListDisabled.run();
            layoutMap();
            trackMapOpened();
        }

        void onPanelExpanded() {
            // Expanded: the list covers the screen, so the map is disabled and list-enabled
            // runnables fire.
            mPlacesMapFragment.disable();
            mOnListEnabled.run();
        }

    };

    @Override
    public void enableDragging() {
        mSlidingLayout.setTouchEnabled(true);
        // Enabling dragging also snaps the panel to ANCHORED, which in turn triggers
        // onPanelAnchored through the listener.
        mSlidingLayout.setPanelState(PanelState.ANCHORED);
    }

    @Override
    public void disableDragging() {
        mSlidingLayout.setTouchEnabled(false);
    }


    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The factory at the selected position derives a new filter from the current one, and
            // reloadData shows progress and reloads for it.
            reloadData(mTabFragmentsHelper.updateFilter(mPlacesFilter, position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final Receiver<Cursor> mOnPlaces = new Receiver<Cursor>() {
        @Override
        public void receive(Cursor data) {
            // A null cursor is ignored, leaving the progress view as it was.
            if (data != null) {
                mProgressParent.setVisibility(View.GONE);
                mPlacesMapFragment.clear();
                mPlacesMapFragment.showPlaces();
                // An empty cursor reports isAfterLast as true, so no rows leads to either the
                // no-data message or, without a connection, the no-connection message.
                if (data.isAfterLast()) {
                    if (isConnectedInternet()) {
                        mNoDataMessage.setVisibility(View.VISIBLE);
                    } else {
                        mNoWifiMessage.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNoDataMessage.setVisibility(View.GONE);
                    mNoWifiMessage.setVisibility(View.GONE);
                }
            }
        }
    };

    private Receiver<Location> mOnLocationChanged = new Receiver<Location>() {

        @Override
        public void receive(Location value) {
            // Fires only once: it unsubscribes itself on the first location, then loads via
            // showData, which leaves the progress view and menu untouched.
            mPlacesMapFragment.onLocationChangedSubscription().unSubscribe(mOnLocationChanged);
            showData(mPlacesFilter.withLocation(value));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // API client and cache controller share one Config; the context must be an
        // OrmLiteBaseFragmentActivity or the cast throws ClassCastException.
        Config config = ((FinanceTutBy) FinanceTutBy.getInstance()).getConfig();
        RxApiServiceImpl api = new RxApiServiceImpl(config);
        RxSQLiteCacheController cacheController = new RxSQLiteCacheController(config, (
                (OrmLiteBaseFragmentActivity) context).getHelper());
        mPlacesManager = new RxPlacesManager(config, api, cacheController,
                new RxBanksManager(config, api, cacheController));
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_places);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mProgressParent = view.findViewById(R.id.progress_parent);

        // Each queue also runs a new runnable at once if the panel already matches its state, so a
        // late subscriber is not left waiting for the next panel change; with no panel (landscape)
        // it is only queued.
        mOnListDisabled = new RunnableQueue() {

            @Override
            public void subscribe(Runnable runnable) {
                super.subscribe(runnable);
                if (mSlidingLayout != null && mSlidingLayout.getPanelState() != PanelState.EXPANDED) {
                    runnable.run();
                }
            }
        };
        mOnListEnabled = new RunnableQueue() {
            @Override
            public void subscribe(Runnable runnable) {
                super.subscribe(runnable);
                if (mSlidingLayout != null && mSlidingLayout.getPanelState() == PanelState.EXPANDED) {
                    runnable.run();
                }
            }
        };

        // The map child fragment must already be in the layout under top_fragment, and it feeds
        // locations to mOnLocationChanged.
        mPlacesMapFragment = (PlacesMapFragment) getChildFragmentManager().findFragmentById(R.id.top_fragment);
        mPlacesMapFragment.onLocationChangedSubscription().subscribe(mOnLocationChanged);

        mNoDataMessage = view.findViewById(R.id.nothing_found);
        mNoWifiMessage = view.findViewById(R.id.wifi_message_container);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabColorizer(new PlacesTabsColorizer());
        slidingTabLayout.setCustomTabView(R.layout.finance_view_pager_tab, R.id.title);
        slidingTabLayout.setOnPageChangeListener(mOnPageChangeListener);
        // Only the portrait layout is treated as having a sliding panel; in landscape
        // mSlidingLayout stays null and the null checks elsewhere rely on that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSlidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_panel);
            mSlidingLayout.addPanelSlideListener(mPanelSlideListener);
            // Posted to the panel's message queue so it runs after this method returns, when the
            // map's bottom and container's top can be read.
            mSlidingLayout.post(onVisible(new Runnable() {
                @Override
                public void run() {
                    settingViewPager(slidingTabLayout);
                    mPreviousMapBottom = mPlacesMapFragment.getBottom();
                    layoutMap();
                    // Replays the current panel state the same way the slide listener would, so
                    // map and list start in step with a restored state.
                    if (mSlidingLayout.getPanelState() == PanelState.COLLAPSED) {
                        mPlacesMapFragment.enable();
                        mOnListDisabled.run();
                    } else {
                        if (mSlidingLayout.getPanelState() == PanelState.ANCHORED) {
                            mOnListDisabled.run();
                        } else {
                            mOnListEnabled.run();
                        }
                        mPlacesMapFragment.disable();
                    }
                }
            }));
            // isGooglePlayServicesAvailable returns 0 when services are usable; otherwise the
            // panel is forced expanded and disabled so only the list is shown.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != 0) {
                mSlidingLayout.setPanelState(PanelState.EXPANDED);
                mSlidingLayout.setEnabled(false);
            }
        } else {
            view.post(onVisible(new Runnable() {
                @Override
                public void run() {
                    settingViewPager(slidingTabLayout);
                    mPlacesMapFragment.enable();
                    mOnListEnabled.run();
                }
            }));
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) != 0) {
                // Landscape has no panel to expand, so the map view is hidden instead when Play
                // services are unavailable.
                mPlacesMapFragment.setVisibility(View.GONE);
            }
        }
        // The first load keeps the saved filter but takes its city from the current Config.
        reloadData(mPlacesFilter.withCity(HelperLocator.getHelper(Config.class).getCity()));
    }

    private void settingViewPager(SlidingTabLayout slidingTabLayout) {
        // The starting tab comes from the first factory matching the current filter, or tab 0 if
        // none match.
        mViewPager.setAdapter(mTabFragmentsHelper.createPagerAdapter(getChildFragmentManager()));
        slidingTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(mTabFragmentsHelper.getPosition(mPlacesFilter));
    }

    public void reloadData(PlacesFilter data) {
        // Unlike showData, reloadData shows progress, hides the no-data message and refreshes the
        // menu.
        mProgressParent.setVisibility(View.VISIBLE);
        mNoDataMessage.setVisibility(View.GONE);
        showData(data);
        // Invalidating the menu makes onPrepareOptionsMenu pick the icon for the new filter's
        // active state.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void showData(PlacesFilter data) {
        updateFilter(data);
        showData();
    }

    public void updateFilter(PlacesFilter data) {
        mPlacesFilter = data;
        // Every filter change is persisted, so the next screen opening starts from it.
        mPersistentPlacesFilter.set(data);
    }

    private void showData() {
        // Disposing the previous load stops a slower, older result from overwriting the result for
        // the newer filter.
        if (mCurrentGetData != null) {
            if (!mCurrentGetData.isDisposed()) {
                mCurrentGetData.dispose();
            }
        }
        mCurrentGetData = mPlacesManager.getData(mPlacesFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( data -> {
                    mOnPlaces.receive(data);
                    // The result is keyed by the type filter current at delivery time; errors are
                    // only logged, leaving the progress view visible.
                    onPlacesUpdated(mPlacesFilter.typeFilter()).setValue(data);
                },
                        error -> HelperLocator.getHelper(ErrorLogger.class).logException(error)
                );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.item_filter, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of the two filter items is visible, chosen by whether the filter is active.
        boolean isActive = mPlacesFilter.isActive();
        menu.findItem(R.id.item_filter).setVisible(!isActive);
        menu.findItem(R.id.item_active_filter).setVisible(isActive);
    }

    @Override
    public void onDestroyView() {
        // Stops location updates and any pending load before the views they touch are torn down.
        mPlacesMapFragment.onLocationChangedSubscription().unSubscribe(mOnLocationChanged);
        if (mCurrentGetData != null) {
            mCurrentGetData.dispose();
        }
        super.onDestroyView();
        // Clearing the adapter is wrapped so a failure here is only logged and does not stop the
        // map fragment removal below.
        try {
            mViewPager.setAdapter(null);
        } catch (Throwable e) {
            HelperLocator.getHelper(ErrorLogger.class).logMessage("in " + getClass().getSimpleName() + " throw exception: " + e.getMessage());
        }
        final Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.top_fragment);
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(mapFragment);
        // commitAllowingStateLoss lets the removal go through even when the state has already been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setScrollableView(View view) {
        // Only the portrait panel has a scrollable view to set; in landscape the call does
        // nothing.
        if (mSlidingLayout != null) {
            mSlidingLayout.setScrollableView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both filter items open the same filter screen, passing this fragment and the current
        // filter.
        if (item.getItemId() == R.id.item_filter || item.getItemId() == R.id.item_active_filter) {
            trackEvent(new TrackingEvent("banks_exchangers_ATMs", "filter_open", mPlacesFilter.typeFilter().trackerTitle()));
            getNavigationController().showPlacesFilterScreen(this, mPlacesFilter);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showOnMap() {
        // If not collapsed, collapsing lets the listener track the map opening; if already
        // collapsed it is tracked here, so each request is tracked once.
        if (mSlidingLayout.getPanelState() != PanelState.COLLAPSED) {
            mSlidingLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            trackMapOpened();
        }
    }

    private void trackMapOpened() {
        trackEvent(new TrackingEvent("banks_exchangers_ATMs", "open_map",
                mPlacesFilter.typeFilter().trackerTitle()));
    }

    @Override
    public StickyValue<Cursor> onPlacesUpdated(PlaceTypeFilter filter) {
        // Looks up by PlaceTypeFilter key and creates the entry on first request, so a caller
        // always gets a non-null StickyValue.
        StickyValue<Cursor> res = mOnPlacesUpdated.get(filter);
        if (res == null) {
            res = new StickyValue<>();
            mOnPlacesUpdated.put(filter, res);
        }
        return res;
    }

    @Override
    public Subscribable<Runnable> onListEnabled() {
        return mOnListEnabled;
    }

    @Override
    public Subscribable<Runnable> onListDisabled() {
        return mOnListDisabled;
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("BanksExchangersATMs_");
    }

    @Override
    public PlacesFilter getFilter() {
        return mPlacesFilter;
    }

    @Override
    public Maybe<Location> getCurrentLocation() {
        return mPlacesMapFragment.getCurrentLocation();
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_places;
    }

    @Override
    protected boolean storesState() {
        return true;
    }
}
