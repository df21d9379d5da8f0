/*
 * Shows exchange rates of places as markers on a map, filtered by rate type, currency and city,
 * and clustered by zoom level. Camera changes lead to updateFilter or updateRates, which ask the
 * rates manager for the visible region. showRates passes the resulting cursor to prepare, which
 * builds marker options on a single-thread worker and shifts markers that land in an already
 * filled cluster cell. Each filter change clears the map and replaces the visible-marker and
 * filled-cluster sets, and batches built against replaced sets are dropped. The chosen filter is
 * persisted, and the currency list comes from the best-rates manager.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ads.YandexAdsConfig;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.data.ComparablePoint;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.db.SQLiteCacheController;
import by.dalviria.finance.android.functional.IgnoreErrors;
import by.dalviria.finance.android.managers.CurrenciesManager;
import by.dalviria.finance.android.managers.rx.RxBanksManager;
import by.dalviria.finance.android.managers.rx.RxRatesManager;
import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseMapFragment;
import by.dalviria.finance.android.ui.fragments.MarkerFactory;
import by.dalviria.finance.android.ui.fragments.bestrates.BestRatesManager;
import by.dalviria.finance.android.ui.fragments.places.map.MapFilterWrapper;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.utils.MenuUtils;
import by.dalviria.finance.android.ui.utils.SyncUtils;
import by.dalviria.finance.android.ui.utils.Workers;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.AlphaConverter;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.StoreLauncher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RatesMapFragment extends BaseMapFragment implements InstanceProvider<RatesFilter> {

    /**
     * Title given to cluster markers; every other marker's title is its place id, which the click
     * handlers and the info window parse back with Long.parseLong.
     */
    private static final String CLUSTER_TITLE = "cluster";
    private static final String KEY_RATES_FILTER = "rates_filter.key";

    /**
     * Receives the best-rates cursor requested in onViewCreated and turns it into the currency
     * list.
     */
    @NonNull
    private final Receiver<Cursor> mOnBestRates = this::updateCurrencies;

    private View mNoWifiMessage;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Integer part of the last seen camera zoom; it is 0 until the first camera change, and
     * updateRates loads nothing while it stays 0.
     */
    private int mCurrentZoom = 0;
    /**
     * Cluster cell size for the current zoom, used to snap cluster bounds in showCluster and to
     * shift overlapping markers in prepare; 0 until the first zoom change.
     */
    private double mClusterSize = 0;
    private View mProgressParent;
    private TextView mRateFilterTitle;
    private TextView mCurrencyFilterTitle;
    private IconGenerator mItemMarkerGenerator;
    private RxRatesManager mRatesManager;
    private BestRatesManager mBestRatesManager;

    private Disposable mRateSubscription;
    /**
     * Stored filter whose default is the configured city, sell rate and USD; onMapReady replaces
     * the stored city with the current config city.
     */
    private SerializedPreference<RatesFilter> mPersistentFilter = new SerializedPreference<>(FinanceTutBy.getInstance(), KEY_RATES_FILTER,
            new RatesFilter(getConfig().getCity(), RateFilter.SELL_RATE, Currency.USD));
    private MapFilterWrapper<RatesFilter> mFilter;
    /**
     * Place ids already turned into markers and cluster cells already holding one; clear()
     * replaces both together, and prepare compares set identity to notice that reset.
     */
    private Set<Long> mVisibleMarkers;
    private Set<ComparablePoint> mFilledClusters;
    /**
     * Currencies offered by the currency popup; only USD until updateCurrencies replaces the list.
     */
    private List<Currency> mCurrencies = Collections.singletonList(Currency.USD);
    private AdView mAdView;
    /**
     * One thread, so cursor reading in updateCurrencies and marker building in prepare run one at
     * a time in submission order.
     */
    private ExecutorService mWorker = Executors.newFixedThreadPool(1);
    private ResultSubmitter mResultSubmitter = new ResultSubmitter();
    private final Receiver<CameraPosition> mCameraChangedListener = new Receiver<CameraPosition>() {

        @Override
        public void receive(CameraPosition position) {
            // A change of integer zoom recomputes the cluster size and rebuilds the filter, which
            // clears the map; a move within the same integer zoom only loads the new viewport,
            // keeping shown markers. Example: zoom 12.4 then 12.9 both truncate to 12, so only
            // updateRates runs.
            if (((int) position.zoom) != mCurrentZoom) {
                Log.d("Zoom", String.valueOf(position.zoom));
                mCurrentZoom = (int) position.zoom;
                mClusterSize = MapFilterWrapper.getClusterSize(mCurrentZoom);
                updateFilter(mFilter.withCusterSize(mClusterSize));
            } else {
                updateRates();
            }

        }
    };
    /**
     * Builds one marker from the current cursor row without moving the cursor; the background
     * comes from the corrected work state and cluster size.
     */
    private final MarkerFactory<Cursor> mRateMarkerFactory = new MarkerFactory<Cursor>() {
        @Override
        public MarkerOptions create(Cursor cursor) {
            MarkerOptions markerOptions = new MarkerOptions();
            int clusterSize = cursor.getInt(cursor.getColumnIndex("cluster_size"));
            int actualState = cursor.getInt(cursor.getColumnIndex("actual_state"));
            int workState = cursor.getInt(cursor.getColumnIndex("work_state"));

            mItemMarkerGenerator.setBackground(AlphaConverter.getDrawable(FinanceTutBy.getInstance().getResources(),
                    correctWithActual(WorkState.fromInt(workState), actualState, cursor.getInt(cursor.getColumnIndex("is_opened")))
                            .getRateMarkerId(clusterSize)));

            if (clusterSize > 1) {
                markerOptions.title(CLUSTER_TITLE);
            } else {
                markerOptions.title(Long.toString(cursor.getLong(cursor.getColumnIndex("_id"))));
            }
            markerOptions.position(new LatLng(cursor.getFloat(cursor.getColumnIndex("latitude")),
                    cursor.getFloat(cursor.getColumnIndex("longitude"))));
            // Icon text is the row's rate formatted with the national currency code, drawn on the
            // background set just above, so setBackground must come before makeIcon.
            Bitmap bitmap = mItemMarkerGenerator.makeIcon(FormatUtils.formatRate(cursor.getDouble(cursor.getColumnIndex("rate")),
                    HelperLocator.getHelper(Config.class).getNationalCurrency().getCode(), 1.0f, actualState));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            return markerOptions;
        }
    };

    /**
     * On the worker, looks up each row's from_currency by id; rows whose lookup throws are
     * skipped. The list is replaced only when a cursor arrived. If the worker is already shut
     * down, the cursor is closed here because no task could run to close it.
     */
    private void updateCurrencies(@Nullable Cursor cursor) {
        if (mWorker.isShutdown()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        mWorker.submit(() -> {
            if (cursor != null) {
                List<Currency> currencies = new ArrayList<>();
                while (cursor.moveToNext()) {
                    try {
                        currencies.add(mDatabaseHelper.getCurrencyDao().queryForId(cursor.getString(cursor.getColumnIndex("from_currency"))));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
                this.mCurrencies = currencies;
            }
        });
    }

    /**
     * Only with an available map: removes all markers and starts fresh sets, which makes results
     * of any prepare still running stale.
     */
    private void clear() {
        if (isMapAvailable()) {
            getMap().clear();
            mVisibleMarkers = new ConcurrentSkipListSet<>();
            mFilledClusters = new ConcurrentSkipListSet<>();
        }
    }

    /**
     * With actual_state 0 the row's own work state is kept; otherwise is_opened decides, 1 giving
     * OPENED and any other value CLOSED. Example: actual_state 1 and is_opened 0 give CLOSED
     * whatever work_state says.
     */
    private WorkState correctWithActual(@NonNull WorkState workState, int actualRateState, int isOpened) {
        if (actualRateState == 0) {
            return workState;
        } else {
            if (isOpened == 1) {
                return WorkState.OPENED;
            } else {
                return WorkState.CLOSED;
            }
        }
    }

    private void updateRates() {
        if (isMapAvailable() && mCurrentZoom > 0) {
            // Disposing the previous request lets only the newest viewport's result reach
            // showRates.
            if (mRateSubscription != null && !mRateSubscription.isDisposed()) {
                mRateSubscription.dispose();
            }
            // The query runs on the cache worker and the cursor is delivered on the main thread;
            // an error only hides the progress view.
            mRateSubscription = mRatesManager.getData(mFilter.withViewPort(getProjection().getVisibleRegion().latLngBounds))
                    .subscribeOn(Schedulers.from(Workers.CACHE_WORKER))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showRates, e -> hideProgress());
        } else if (!isConnectedInternet()) {
            // Reached when the map is not ready or zoom is still 0; the offline message is shown
            // only when there is no internet.
            mNoWifiMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty cursor is closed here and shows the offline message when offline; a
     * non-empty one hides that message and is closed by prepare once read.
     */
    private void showRates(@Nullable Cursor cursor) {
        hideProgress();
        if (cursor != null && cursor.moveToFirst()) {
            mNoWifiMessage.setVisibility(View.GONE);
            prepare(cursor, markers -> {
                addMarkers(markers);
                Log.d("RatesMap", "Reading from cursor finished");
            });
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (!isConnectedInternet()) {
                mNoWifiMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void prepare(Cursor cursor, Receiver<List<MarkerOptions>> result) {
        // Captured before submitting so the task fills the sets current at call time even if
        // clear() swaps them meanwhile.
        final Set<Long> visibleMarkers = mVisibleMarkers;
        final Set<ComparablePoint> filledClusters = mFilledClusters;
        mWorker.submit(() -> {
            List<MarkerOptions> markerOptionsList = new ArrayList<>();
            do {
                // add returns false for an id already shown, so rows seen in an earlier viewport
                // load are skipped.
                if (visibleMarkers.add(cursor.getLong(cursor.getColumnIndex("_id")))) {
                    MarkerOptions markerOptions = mRateMarkerFactory.create(cursor);
                    Integer x = cursor.getInt(cursor.getColumnIndex("cluster_x"));
                    Integer y = cursor.getInt(cursor.getColumnIndex("cluster_y"));
                    ComparablePoint clusterPoint = new ComparablePoint(x, y);
                    // Example: with cells (3,5) and (4,5) taken, a row in (3,5) gets (5,5), so the
                    // shift below is mClusterSize * (5 - 3) / 2, one whole cell size added to its
                    // latitude.
                    ComparablePoint filledCluster = showUnder(filledClusters, clusterPoint);
                    // Сдвигаем маркер по широте, если его ячейка уже занята
                    markerOptions.position(new LatLng(
                            cursor.getFloat(cursor.getColumnIndex("latitude")) + mClusterSize * (filledCluster.first - cursor.getInt(cursor.getColumnIndex("cluster_x"))) / 2f,
                            cursor.getFloat(cursor.getColumnIndex("longitude"))));
                    markerOptionsList.add(markerOptions);
                }
            } while (cursor.moveToNext());
            // The cursor is closed on the worker after the last row; callers must not use it
            // afterwards.
            cursor.close();
            mResultSubmitter.submit(markers -> {
                // If clear() replaced mVisibleMarkers after this batch began, the markers belong
                // to an older filter and are dropped.
                if (visibleMarkers == mVisibleMarkers) {
                    result.receive(markers);
                }
            }, markerOptionsList);
        });

    }

    // Ищет первую свободную ячейку, двигаясь по оси x
    private ComparablePoint showUnder(Set<ComparablePoint> filledClusters, ComparablePoint point) {
        // add both tests and claims the cell, so the point returned is already marked filled; each
        // occupied neighbour adds one level of recursion.
        if (filledClusters.add(point)) {
            return point;
        } else {
            return showUnder(filledClusters, new ComparablePoint(point.first + 1, point.second));
        }
    }

    @Override
    protected boolean isControlsVisible() {
        return true;
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_rates_map);
    }

    @Override
    protected int mapResourceId() {
        return R.id.map;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_rates_map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an OrmLiteBaseFragmentActivity; its helper backs every DAO
        // used here.
        mDatabaseHelper = ((OrmLiteBaseFragmentActivity) context).getHelper();
        @NonNull Config config = ((FinanceTutBy) FinanceTutBy.getInstance()).getConfig();
        RxApiServiceImpl apiService = new RxApiServiceImpl(config);
        RxSQLiteCacheController cacheController = new RxSQLiteCacheController(config, mDatabaseHelper);
        // RxRatesManager supplies the clustered rates for the map, while BestRatesManager below
        // only feeds the currency list.
        mRatesManager = new RxRatesManager(config, apiService, cacheController, new RxBanksManager(config, apiService, cacheController));
        mBestRatesManager = new BestRatesManager(config,
                ((FinanceTutBy) FinanceTutBy.getInstance()).getRemoteFacade(),
                new SQLiteCacheController(config, mDatabaseHelper),
                new CurrenciesManager(config, ((FinanceTutBy) FinanceTutBy.getInstance()).getRemoteFacade(),
                        new ORMCacheController(config, mDatabaseHelper), new IgnoreErrors(),
                        new RxApiServiceImpl(config), new RxSQLiteCacheController(config, mDatabaseHelper)));

        // One icon generator is reused for every marker built in the factory.
        mItemMarkerGenerator = new IconGenerator(context);
        mItemMarkerGenerator.setTextAppearance(R.style.TextAppearance_Finance);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressParent = view.findViewById(R.id.progress_parent);
        mRateFilterTitle = view.findViewById(R.id.rate_filter).findViewById(R.id.title);
        mCurrencyFilterTitle = view.findViewById(R.id.currency_filter).findViewById(R.id.title);
        mNoWifiMessage = view.findViewById(R.id.wifi_message_container);

        // Missing or outdated Play services show a message that opens the store when tapped; any
        // other status hides it.
        int googlePlayServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        final View noGooglePlayServicesView = view.findViewById(R.id.no_google_play_services);
        noGooglePlayServicesView.setOnClickListener(v -> StoreLauncher.openGooglePlayServices(getActivity()));
        if (googlePlayServicesStatus == ConnectionResult.SERVICE_MISSING) {
            noGooglePlayServicesView.setVisibility(View.VISIBLE);
            TextView title = noGooglePlayServicesView.findViewById(R.id.message);
            title.setText(R.string.no_google_play_services);
        } else if (googlePlayServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            noGooglePlayServicesView.setVisibility(View.VISIBLE);
            TextView title = noGooglePlayServicesView.findViewById(R.id.message);
            title.setText(R.string.old_google_play_services);
        } else {
            noGooglePlayServicesView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.rate_filter).setOnClickListener(this::showRateFilterPopup);
        view.findViewById(R.id.currency_filter).setOnClickListener(this::showCurrencyFilterPopup);
        // One-shot: the first location centres the map unless state was restored, then the
        // receiver unsubscribes itself.
        onLocationChangedSubscription().subscribe(new Receiver<Location>() {
            @Override
            public void receive(Location location) {
                if (!isRestoredState()) {
                    focusOnCurrentLocation(true);
                }
                onLocationChangedSubscription().unSubscribe(this);
            }
        });
        // The cursor arrives in mOnBestRates; errors are ignored, leaving the USD-only list.
        mBestRatesManager.getData(mOnBestRates, new IgnoreErrors(), false);

        mAdView = view.findViewById(R.id.bottom_banner);
        mAdView.setBlockId("R-M-XXXXXX-X");
        mAdView.setAdSize(AdSize.BANNER_320x50);
        // The banner is hidden when loading fails and shown only after an ad loads.
        mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                mAdView.setVisibility(View.GONE); // Убираем баннер
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE); // Показываем баннер
            }
        });
        AdRequest adRequest = AdRequest.builder().withParameters(YandexAdsConfig.getBottomBannerParameters()).build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending rates request so showRates does not run against destroyed views.
        if (mRateSubscription != null && !mRateSubscription.isDisposed()) {
            mRateSubscription.dispose();
        }
        mAdView.removeAllViews();
        mAdView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After shutdown, updateCurrencies closes late cursors instead of submitting them.
        mWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        if (isMapAvailable()) {
            // Cluster taps zoom into the cluster's cell and consume the event; other taps are
            // tracked and passed to onMarkerClicked with minus half the map bottom as offset.
            getMap().setOnMarkerClickListener(marker -> {
                if (marker.getTitle().equals(CLUSTER_TITLE)) {
                    showCluster(marker.getPosition());
                    return true;
                } else {
                    trackerClickOnPinEvent(marker);
                    return onMarkerClicked(marker, -(getMapBottom() / 2));
                }
            });
            getMap().setOnInfoWindowClickListener(marker -> {
                try {
                    // The title parses as a place id here because cluster taps are consumed before
                    // any info window opens.
                    getNavigationController().showBranchScreen(mDatabaseHelper.getPlaceDao().getById(Long.parseLong(marker.getTitle())));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
            onCameraChangedSubscription().subscribe(mCameraChangedListener);
            // Keeps the existing filter when the map is ready again; the first time it wraps the
            // stored filter with the current city, viewport and cluster size, which is still 0
            // before a zoom change.
            updateFilter(Maybe.ofNullable(mFilter)
                    .orElse(new MapFilterWrapper<>(mPersistentFilter.get().withCity(getConfig().getCity()),
                            getProjection().getVisibleRegion().latLngBounds,
                            mClusterSize)));
            getMap().setInfoWindowAdapter(new RatesInfoWindowAdapter(getActivity(), marker -> {
                try {
                    // Info window content is the rate for the filter's currency at the marker's
                    // place; lookup or parse failures are logged and give null.
                    return mDatabaseHelper.getExchangeRateDao().getRate(mFilter.getWrappedFilter().getCurrency(), new Place(Long.parseLong(marker.getTitle())));
                } catch (SQLException | NumberFormatException e) {
                    HelperLocator.getHelper(ErrorLogger.class).logException(e);
                    return null;
                }
            }));
        }
    }

    /**
     * Sends a pin-tap event labelled with the buy or sell value, as the rate filter selects, while
     * the rate is actual and "???" otherwise; no event is sent when no rate is found or the query
     * fails.
     */
    private void trackerClickOnPinEvent(Marker marker) {
        ExchangeRate rate = null;

        try {
            rate = mDatabaseHelper.getExchangeRateDao()
                    .getRate(mFilter.getWrappedFilter().getCurrency(),
                            new Place(Long.parseLong(marker.getTitle())));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (rate != null) {
            String exchangeRate;
            if (SyncUtils.isActual(rate.getUpdateTime().getTime())) {
                if (mFilter.getWrappedFilter().rateFilter().equals(RateFilter.BUY_RATE)) {
                    exchangeRate = Double.toString(rate.getBuyValue());
                } else {
                    exchangeRate = Double.toString(rate.getSellValue());
                }
            } else {
                exchangeRate = "???";
            }

            trackEvent(new TrackingEvent("map_currency_rates", "pin_tap", exchangeRate));
        }
    }

    private void showCluster(LatLng point) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Snaps the tapped point to its grid cell and animates over 200 ms to that cell's bounds.
        // Example: size 0.5 at latitude 53.9, longitude 27.56 gives anchor (53.5, 27.5) and bounds
        // up to (54.0, 28.0).
        double anchorX = ((int) (point.longitude / mClusterSize)) * mClusterSize;
        double anchorY = ((int) (point.latitude / mClusterSize) * mClusterSize);
        boundsBuilder.include(new LatLng(anchorY, anchorX));
        boundsBuilder.include(new LatLng(anchorY + mClusterSize, anchorX + mClusterSize));
        getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0), 200, null);
    }

    private void showRateFilterPopup(View view) {
        MenuUtils.showPopup(getActivity(), view, RateFilter.values(), mFilter.getWrappedFilter().rateFilter(), rateFilter -> {
            // Picking the active option does nothing; a change is tracked and rebuilds the filter.
            if (mFilter.getWrappedFilter().rateFilter() != rateFilter) {
                trackEvent(new TrackingEvent("map_currency_rates", "change_option", rateFilter.title()));
                updateFilter(mFilter.withTransformedWrapped(ratesFilter -> ratesFilter.withRateFilter(rateFilter)));
            }
        });
    }

    private void showCurrencyFilterPopup(View view) {
        // Only currencies in mCurrencies are offered; as with the rate popup, only a different
        // choice is acted on.
        MenuUtils.showPopup(getActivity(), view, mCurrencies.toArray(new Currency[mCurrencies.size()]), mFilter.getWrappedFilter().getCurrency(), currency -> {
            if (!mFilter.getWrappedFilter().getCurrency().equals(currency)) {
                trackEvent(new TrackingEvent("map_currency_rates", "сhange_сurrency", currency.getCode()));
                updateFilter(mFilter.withTransformedWrapped(ratesFilter -> ratesFilter.withCurrency(currency)));
            }
        });
    }

    /**
     * Each call clears the map, so all markers are rebuilt for the new filter.
     */
    private void updateFilter(MapFilterWrapper<RatesFilter> filter) {
        clear();
        // The preference is written only when the wrapped filter differs, so changes of cluster
        // size or viewport alone do not rewrite it.
        if (mFilter == null || !filter.getWrappedFilter().equals(mFilter.getWrappedFilter())) {
            mPersistentFilter.set(filter.getWrappedFilter());
        }
        mFilter = filter;
        mRateFilterTitle.setText(mFilter.getWrappedFilter().rateFilter().title());
        mCurrencyFilterTitle.setText(mFilter.getWrappedFilter().getCurrency().title());
        mProgressParent.setVisibility(View.VISIBLE);
        showProgress();
        updateRates();
    }

    @Override
    public RatesFilter getInstance() {
        return mFilter.getWrappedFilter();
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("MapCurrencyRates_");
    }


    private void hideProgress() {
        mProgressParent.setVisibility(View.GONE);
    }

    private void showProgress() {
        mProgressParent.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getControlsId() {
        return R.id.controls;
    }

}
