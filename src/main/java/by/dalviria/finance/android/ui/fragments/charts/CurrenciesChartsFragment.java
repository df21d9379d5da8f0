/*
 * Shows a line chart of archived exchange rates for a chosen set of currencies over a date range,
 * with a banner ad below it. onViewCreated builds two streams: the currency list, loaded from the
 * database and then re-read on every adapter change, and the period, driven by the period list,
 * the custom-range dialog or scale changes reported by the chart. combineLatest pairs them, and
 * each pair runs getRates on the IO executor, computes a padded y-range and hands both to
 * ChartView on the main thread. getRates asks the cache which ranges are missing, fetches only
 * those from the API, stores them, then reads the full archive back from the cache. mPeriod,
 * mChartPeriod and mCurrenciesColors are shared by these streams, and mCustomPeriodUpdated carries
 * dialog results from onDateRange into them.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ads.YandexAdsConfig;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.DatesRangeDialog;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.functional.LogException;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.widget.HorizontalSpaceItemDecorator;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.DateUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Transformer;

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class CurrenciesChartsFragment extends BaseFragment implements DatesRangeDialog.OnDateRangeApplied {
    /**
     * Upper bound for Random.nextInt in getRates, so every generated color is below 0xcccccc and
     * never near white; it is printed as six hex digits.
     */
    private static final int WHITEST_RANDOM_COLOR = 0xcccccc;
    /**
     * Proportional padding: rates from 2.0 to 3.0 give a padding of 0.1 and an axis from 1.9 to
     * 3.1.
     */
    private static final float ADDITIONAL_PADDING = 0.1f; //10% of data range
    private RxCacheController mCacheController;
    private RxApiService mApiService;
    /**
     * Last preset picked in the period list; it is saved only when non-null, and updatePeriod
     * treats null as the first emission after setup.
     */
    private @Nullable ChartPeriod mChartPeriod;
    /**
     * Synchronized because getRates writes it on the IO executor while the adapter and chart read
     * it on the main thread through mColorsProvider. Entries are never removed, so a code keeps
     * its color for the life of this fragment.
     */
    private Map<String, String> mCurrenciesColors = Collections.synchronizedMap(new HashMap<>());
    private ChartView mChartView;
    /**
     * Current range, first being the start and second the end; the updatePeriod helpers and
     * chooseCustomPeriod read it, so onViewCreated sets it before subscribing.
     */
    private Pair<Date, Date> mPeriod;
    private List<Currency> mCurrencies;
    /**
     * onDateRange pushes dialog results here and readers take only one value each; as a
     * PublishSubject it drops values sent while nobody is subscribed.
     */
    private PublishSubject<Pair<Date, Date>> mCustomPeriodUpdated;
    private View mProgress;
    private AdView mAdView;
    /**
     * Returns null for a code that getRates has not yet given a color.
     */
    private final Transformer<String, String> mColorsProvider = code -> mCurrenciesColors.get(code);

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_currencies_charts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives each recreated view.
        mCustomPeriodUpdated = PublishSubject.create();
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_currencies_charts);
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("Charts_");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built on attach because the cache controller needs the host activity's ORM helper; the
        // host must be an OrmLiteBaseFragmentActivity or the cast throws.
        mApiService = new RxApiServiceImpl(((FinanceTutBy) TutApplication.getInstance()).getConfig());
        mCacheController = new RxSQLiteCacheController(((FinanceTutBy) TutApplication.getInstance()).getConfig(),
                ((OrmLiteBaseFragmentActivity) context).getHelper());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView currencies = (RecyclerView) view.findViewById(R.id.currencies);
        final ChartCurrenciesAdapter currency
                = new ChartCurrenciesAdapter(new ArrayList<>(), mColorsProvider, this::showEditCurrenciesList);
        currencies.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        currencies.setAdapter(currency);
        currencies.addItemDecoration(new HorizontalSpaceItemDecorator((int) getResources().getDimension(R.dimen.tut_padding_small)));

        final RecyclerView periods = (RecyclerView) view.findViewById(R.id.periods);
        // In landscape only CUSTOM passes the filter; in portrait every period does.
        final List<ChartPeriod> periodsArray = CollectionUtils.filterArray(ChartPeriod.values(),
                p -> p == ChartPeriod.CUSTOM || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        final ChartPeriodsAdapter period = new ChartPeriodsAdapter(periodsArray.toArray(new ChartPeriod[periodsArray.size()]));
        periods.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        periods.setAdapter(period);
        periods.addItemDecoration(new HorizontalSpaceItemDecorator((int) getResources().getDimension(R.dimen.tut_padding_small)));
        final TextView periodText = (TextView) view.findViewById(R.id.periodDescription);
        mProgress = view.findViewById(R.id.progress);

        mChartView = (ChartView) view.findViewById(R.id.chart);
        mChartView.setColorsProvider(mColorsProvider);

        // The initial range comes from saved state, from fields kept when the view is recreated
        // without saved state, or from a default week ending today.
        if (savedInstanceState != null) {
            mPeriod = new Pair<>(new Date(savedInstanceState.getLong("from_date")),
                    new Date(savedInstanceState.getLong("to_date")));
            final int periodId = savedInstanceState.getInt("period");
            final Maybe<ChartPeriod> selectedPeriod = CollectionUtils.findFirst(periodsArray, p -> p.getId() == periodId);
            // Falls back to the first listed period when the saved id is absent, e.g. a preset
            // saved in portrait after rotating to landscape, where only CUSTOM is listed.
            period.setSelected(selectedPeriod.orElse(periodsArray.get(0)));
        } else if (mPeriod != null) {
            // Cleared after selection so the first emission of the period list reaches the null
            // branch of updatePeriod and keeps the current mPeriod instead of recomputing it or
            // opening the dialog.
            period.setSelected(mChartPeriod);
            mChartPeriod = null;
        } else {
            final long currentDay = DateUtils.currentDayMillis();
            // Starts WEEK.getDays() days before the start of today.
            mPeriod = new Pair<>(new Date(currentDay - TimeUnit.DAYS.toMillis(ChartPeriod.WEEK.getDays())), new Date(currentDay));
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                period.setSelected(ChartPeriod.WEEK);
            } else {
                period.setSelected(ChartPeriod.CUSTOM);
            }
        }
        // The chart gets its range before any rates arrive.
        mChartView.updatePeriod(mPeriod);

        // Loads the chart currencies off the main thread; on SQLException it emits only USD. The
        // first list is stored in mCurrencies, which updateCurrencies later passes alongside the
        // edited list.
        final Observable<List<Currency>> firstCurrency = Observable
                .create((ObservableOnSubscribe<List<Currency>>) e -> {
                    try {
                        final List<Currency> usd = ((OrmLiteBaseFragmentActivity) getActivity()).getHelper()
                                .getCurrencyDao().queryCurrenciesByMasks(Currency.VisibilityMasks.CHARTS, Currency.OrderOffset.CHARTS);
                        e.onNext(usd);
                    } catch (SQLException ex) {
                        e.onNext(Collections.singletonList(Currency.USD));
                    }
                    e.onComplete();
                })
                .doOnNext(useDataToInit -> mCurrencies = useDataToInit)
                .subscribeOn(Schedulers.from(AppExecutors.ioExecutor))
                .observeOn(AndroidSchedulers.mainThread());

        // combineLatest waits until both the currency list and the period have emitted, then emits
        // on every change of either, and each emission starts a new load through getRates. The
        // subscription is released when the view is destroyed.
        unSubscribeOnDestroyView(
                Observable.combineLatest(
                        firstCurrency
                                .doOnNext(currency::setCurrencies)
                                .flatMap(list -> RxRecyclerViewAdapter.dataChanges(currency)).map(ChartCurrenciesAdapter::getCurrencies)
                                .doOnNext(CurrenciesChartsFragment.this::updateCurrencies),
                        Observable.merge(
                                mChartView.onScaleChanged()
                                        .map(this::updatePeriod)
                                        .doOnNext(pair -> period.setSelected(ChartPeriod.CUSTOM)),
                                RxRecyclerViewAdapter.dataChanges(period).map(ChartPeriodsAdapter::getSelected)
                                        .flatMap(this::updatePeriod)
                                        .doOnNext(pair -> mChartPeriod = period.getSelected())
                        )
                                .map(pair -> new Pair<>(TimeUtils.getDayStart(pair.first),
                                        TimeUtils.getDayStart(pair.second)))
                                .doOnNext(pair -> {
                                    // The range stored here has already been normalized to day
                                    // starts.
                                    mPeriod = pair;
                                    mChartView.updatePeriod(mPeriod);
                                    periodText.setText(FormatUtils.formatPeriod(mPeriod));
                                }),

                        Pair::new
                )
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnNext(d -> mProgress.setVisibility(View.VISIBLE))
                        .observeOn(Schedulers.from(AppExecutors.ioExecutor))
                        .flatMap((Pair<List<Currency>, Pair<Date, Date>> args) -> getRates(args.first, args.second))
                        .map(rates -> {
                            // Scans the nb-rate series of all currencies for the overall extremes.
                            // With no rates at all, min stays Float.MAX_VALUE and max stays 0,
                            // which falls into the last branch and yields an axis from 0 to 0.1.
                            float min = Float.MAX_VALUE, max = 0;
                            for (RatesArchive line : rates) {
                                for (ArchiveRate r : line.getRates(R.id.filter_nb_rate)) {
                                    min = Math.min(min, r.getRate());
                                    max = Math.max(max, r.getRate());
                                }
                            }
                            float maxWithPadding;
                            float minWithPadding;
                            if (max > min) {
                                float padding = (max - min) * ADDITIONAL_PADDING;
                                maxWithPadding = max + padding;
                                minWithPadding = min - padding;
                            } else if (min == max) {
                                minWithPadding = min - ADDITIONAL_PADDING;
                                maxWithPadding = max + ADDITIONAL_PADDING;
                            } else {
                                minWithPadding = 0;
                                maxWithPadding = max + ADDITIONAL_PADDING;
                            }
                            // Packs the rates with the axis bounds, which the subscriber below
                            // unpacks into setCharts after the adapter is refreshed so chips pick
                            // up newly assigned colors.
                            return new Pair<>(rates, new Pair<>(minWithPadding, maxWithPadding));
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(d -> currency.notifyItemRangeChanged(0, currency.getItemCount()))
                        .doOnNext(d -> mProgress.setVisibility(View.GONE))
                        .doOnError(d -> mProgress.setVisibility(View.GONE))
                        .subscribe(pair -> mChartView.setCharts(pair.first, pair.second.first, pair.second.second),
                                new LogException()));

        // The banner starts hidden or shown by layout, is hidden if loading fails and shown once
        // an ad loads.
        mAdView = (AdView) view.findViewById(R.id.bottom_banner);
        mAdView.setBlockId("YANDEX_BLOCK_ID_PLACEHOLDER");
        mAdView.setAdSize(AdSize.BANNER_320x50);
        mAdView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(AdRequest.builder()
                .withParameters(YandexAdsConfig.getBottomBannerParameters())
                .build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ad view along with the fragment's view; onViewCreated creates a new one for
        // the next view.
        mAdView.removeAllViews();
        mAdView.destroy();
    }

    /**
     * Persists edits to the currency list by passing the first loaded list and the current one to
     * the database helper with 2, 8 and false, the same values showEditCurrenciesList sends. Runs
     * through inBackGround; a SQLException is only printed and the stream completes normally.
     */
    private void updateCurrencies(List<Currency> useDataToInit) {
        unSubscribeOnDestroyView(inBackGround(Observable.just(getActivity())
                        .cast(OrmLiteBaseFragmentActivity.class)
                        .map(OrmLiteBaseFragmentActivity::getHelper)
                        .doOnNext(db -> {
                                    try {
                                        db.updateCurrencies(mCurrencies, useDataToInit, 2, 8, false);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                        )
                )
                        .subscribe(Functions.emptyConsumer(),
                                new LogException())
        );
    }

    /**
     * Opens the shared currency editor with the fixed codes BYN and BYR, the same 2, 8 and false
     * arguments used by updateCurrencies, and the screen key "charts".
     */
    private void showEditCurrenciesList() {
        trackEvent(new TrackingEvent("charts", "edit", null));
        getNavigationController().showEditAllCurrenciesScreen(this, Arrays.asList("BYN", "BYR"),
                2, 8, false, "charts");
    }

    /**
     * Seeds the dialog with the current range and makes this fragment its target so the result
     * reaches onDateRange; the returned stream emits that one result.
     */
    private Observable<Pair<Date, Date>> chooseCustomPeriod() {
        final DatesRangeDialog dialog = new DatesRangeDialog();
        Bundle data = new Bundle();
        data.putLong("from_date", mPeriod.first.getTime());
        data.putLong("to_date", mPeriod.second.getTime());
        dialog.setArguments(data);
        dialog.setTargetFragment(this, -1);
        dialog.show(getFragmentManager(), "timePicker");
        return mCustomPeriodUpdated.take(1);
    }

    /**
     * With mChartPeriod null it emits the current range at once and also the next dialog result;
     * CUSTOM opens the dialog; any other preset derives its range from its day count.
     */
    private Observable<Pair<Date, Date>> updatePeriod(ChartPeriod p) {
        if (mChartPeriod == null) {
            return Observable.just(mPeriod).mergeWith(mCustomPeriodUpdated.take(1));
        } else if (p == ChartPeriod.CUSTOM) {
            return chooseCustomPeriod();
        } else {
            return updatePeriod(p.getDays());
        }
    }

    private Observable<Pair<Date, Date>> updatePeriod(int days) {
        // Keeps the end date and moves the start back: an end at day D with 30 days gives D minus
        // 30 days to D.
        return Observable.just(new Pair<>(new Date(mPeriod.second.getTime() - TimeUnit.DAYS.toMillis(days)), mPeriod.second));
    }

    /**
     * Rescales the range around its midpoint: a 10-day range with scale 2 becomes 5 days centered
     * on the same day, and scale 0.5 makes it 20 days.
     */
    private Pair<Date, Date> updatePeriod(float scale) {
        final long fromDate = mPeriod.first.getTime();
        final long toDate = mPeriod.second.getTime();
        final long midDate = (fromDate + toDate) / 2;
        // The radius is at least 1 ms, so a large scale can never collapse the range to zero
        // width.
        final long radius = Math.max((long) ((toDate - fromDate) / scale) / 2, 1);
        return new Pair<>(new Date(midDate - radius), new Date(midDate + radius));
    }


    private Observable<List<RatesArchive>> getRates(List<Currency> currencies, Pair<Date, Date> period) {
        // The cache returns, per currency code, the date ranges it lacks for the period.
        return mCacheController.getMissedArchiveRates(currencies, period)
                .flatMap(missedMap -> {
                    // The API is called only if at least one currency has a non-empty list of
                    // missing ranges.
                    boolean hasMisses = false;
                    for (List<Pair<Date, Date>> misses : missedMap.values()) {
                        if (!misses.isEmpty()) {
                            hasMisses = true;
                            break;
                        }
                    }
                    if (hasMisses) {
                        // Requests only currencies that have an entry in the map, each with its
                        // own missing ranges. An API failure is logged and turned into an empty
                        // list, so the cache is still read and already stored rates are still
                        // drawn.
                        return mApiService.getRatesArchive(
                                CollectionUtils.mapAll(CollectionUtils.filter(currencies, cur -> missedMap.get(cur.getCode()) != null),
                                        cur -> new GetRatesArchiveRequest(cur, missedMap.get(cur.getCode()))))
                                .doOnError(throwable -> HelperLocator.getHelper(ErrorLogger.class).logException(throwable))
                                .onErrorReturn(throwable -> new ArrayList<>())
                                .flatMap(mCacheController::updateRatesArchive);
                    }
                    return Observable.just(RxStatus.SUCCESS);
                })
                .flatMap(done -> mCacheController.getRatesArchive(currencies, period))
                .doOnNext(rates -> {
                    // A currency keeps the color it first received: the color from the rates if
                    // present, otherwise a random one.
                    final Random color = new Random();
                    for (RatesArchive r : rates) {
                        if (!mCurrenciesColors.containsKey(r.getCurrency())) {
                            mCurrenciesColors.put(
                                    r.getCurrency(),
                                    Maybe.ofNullable(r.getColor())
                                            .orElse(String.format("#%06x", color.nextInt(WHITEST_RANDOM_COLOR))));
                        }
                    }
                });
    }

    @Override
    public void onDateRange(Pair<Date, Date> dates) {
        // Forwards the dialog result to any pending reader of mCustomPeriodUpdated.
        mCustomPeriodUpdated.onNext(dates);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves state only when a preset has been picked and a range exists; without it a restored
        // view reads default values from the bundle.
        if (mChartPeriod != null && mPeriod != null) {
            outState.putInt("period", mChartPeriod.getId());
            outState.putLong("from_date", mPeriod.first.getTime());
            outState.putLong("to_date", mPeriod.second.getTime());
        }
    }
}
