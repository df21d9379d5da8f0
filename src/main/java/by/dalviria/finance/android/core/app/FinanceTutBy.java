/*
 * Application object that wires up process-wide services and supplies exchange rates to
 * home-screen widgets. registerHelpers fills the registry that HelperLocator reads from: the error
 * logger, notification handler, messaging registrar, analytics tracker, REST API client and the
 * Config. onCreate configures cookies, opens the ORMLite database helper, stores the app version
 * code in Config and starts subscription scheduling and ads. getRates combines the database-backed
 * cache and the remote API, both built around mConfig and mDatabaseHelper, so it relies on both
 * fields having been set. The lazily built RemoteFacade is shared between getRates and other
 * callers of getRemoteFacade.
 */
package by.dalviria.finance.android.core.app;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import by.dalviria.net.http.cookie.store.AndroidCookieStore;
import by.dalviria.net.http.cookie.store.CookieHandlerImpl;
import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.json.Parsers;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.remote.RemoteFacade;
import by.dalviria.finance.android.core.remote.RxApiServiceImpl;
import by.dalviria.finance.android.core.remote.messaging.FinanceMessagingHelper;
import by.dalviria.finance.android.core.rx.Observables;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.FinanceApi;
import by.dalviria.finance.android.db.RxSQLiteCacheController;
import by.dalviria.finance.android.helpers.ConfigHelper;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.firebase.FirebaseNotificationHandler;
import by.dalviria.firebase.NotificationHandler;
import by.dalviria.firebase.TutFirebaseSubscriber;
import by.dalviria.rates.RatesProvider;
import by.dalviria.rates.model.Rate;
import by.dalviria.rates.widget.WidgetBackground;
import by.dalviria.rates.widget.WidgetConfigProvider;
import by.dalviria.shared.analytics.AnalyticsTracker;
import by.dalviria.shared.analytics.CompositeTracker;
import by.dalviria.shared.analytics.DebugTrackerWrapper;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.app.ApiFactory;
import by.dalviria.shared.app.HeaderInterceptor;
import by.dalviria.shared.app.HelperRegistry;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.device.LaunchStorage;
import by.dalviria.shared.dispatch.Extractor;
import by.dalviria.shared.dispatch.Registrar;
import by.dalviria.shared.dispatch.message.Message;
import by.dalviria.shared.log.CrashLogger;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Predicate;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.converter.gson.GsonConverterFactory;

public class FinanceTutBy extends TutApplication implements RatesProvider, WidgetConfigProvider {

    /**
     * Obtained from OpenHelperManager in onCreate; getRates passes it to the cache controller and
     * to the remote rate lookups and writes fetched currencies through it, so rates should only be
     * requested after onCreate has run.
     */
    private DatabaseHelper mDatabaseHelper;

    private static final int DISC_CACHE_SIZE = 50 * 1024 * 1024;

	private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024;

	private static final int PREVIOUS_MAJOR_VERSION = 0;

    private static final int THREAD_POOL_SIZE = 3;

    /**
     * Built lazily by getRemoteFacade from the Config and then reused for the life of the
     * application.
     */
    private RemoteFacade mRemoteFacade;

    /**
     * Assigned inside registerHelpers, where the same instance is wrapped by ConfigHelper and also
     * registered as Config; getConfig, getWidgetConfig and getRates all use this one object.
     */
    private Config mConfig;

    @Override
	public void onCreate() {
		super.onCreate();

		// Errors reported to this handler are passed to the registered ErrorLogger.
		new com.github.anrwatchdog.ANRWatchDog().setReportMainThreadOnly().setANRListener(error -> HelperLocator.getHelper(ErrorLogger.class).logException(error)).start();

        // Before API 21 a CookieSyncManager instance has to exist before the WebView CookieManager
        // is used; from API 21 CookieManager syncs by itself, so the call is skipped.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }

        // Each cookie step has its own try block, so a failure in one is logged through
        // ErrorLogger and does not stop the other step or the rest of startup.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Throwable throwable) {
            HelperLocator.getHelper(ErrorLogger.class).logException(throwable);
        }

        try {
            // Installs a process-wide java.net CookieHandler that accepts all cookies and keeps
            // them in AndroidCookieStore, so HttpURLConnection-based clients share those cookies.
            CookieHandler.setDefault(new CookieHandlerImpl(new AndroidCookieStore(this), CookiePolicy.ACCEPT_ALL));
        } catch (Throwable throwable) {
            HelperLocator.getHelper(ErrorLogger.class).logException(throwable);
        }

        mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        try {
            // Reads this package's versionCode and stores it in Config as the previous version; a
            // NameNotFoundException only prints a stack trace and leaves the stored value
            // unchanged.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            mConfig.getPreviousVersion();
            mConfig.setPreviousVersion(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TutFirebaseSubscriber.schedule(this, false);


        MobileAds.initialize(this);
    }

	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

    @Override
	public WidgetBackground getWidgetConfig() {
		return mConfig;
	}

    @Override
	protected void initializeTrackers() {
        // Starts Fabric with Crashlytics for crash reporting; the analytics Tracker is set up
        // separately in registerHelpers.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
	}

    /**
     * Parses a JSON object string into a map of string keys to Message with Gson and is handed to
     * FirebaseNotificationHandler in registerHelpers. Malformed JSON is logged through ErrorLogger
     * and yields an empty map instead of an exception.
     */
    private final Extractor<Message> mNotificationsExtractor = new Extractor<Message>() {

        private final Gson mGsonParser = new Gson();

        @Override
        public Map<String, Message> extract(String object) {
            try {
                // The anonymous TypeToken subclass keeps the generic HashMap<String, Message> type
                // at runtime, which Gson needs to build Message values rather than plain maps.
                return mGsonParser.fromJson(object, new com.google.gson.reflect.TypeToken<HashMap<String, Message>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                HelperLocator.getHelper(ErrorLogger.class).logException(e);
            }

            return new HashMap<>();
        }
    };

    /**
     * ErrorLogger is registered first. mConfig is created inside the LaunchStorage registration and
     * reused for the Config entry, so those two lines must stay in this order.
     */
    @Override
    protected void registerHelpers(HelperRegistry registry) {

        registry.register(ErrorLogger.class, new CrashLogger());

        registry.register(NotificationHandler.class, new FirebaseNotificationHandler<>(mNotificationsExtractor));

        registry.register(Registrar.class, new FinanceMessagingHelper());

        // A single DebugTrackerWrapper around the Google Analytics tracker is placed inside the
        // CompositeTracker that getTracker later returns.
        registry.register(Tracker.class, new CompositeTracker(
                new DebugTrackerWrapper(new AnalyticsTracker(com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
                        .newTracker(R.xml.analytics_tracker) /* Analytics config */
                ))));

        // The API client uses the default JSON parser as its converter and sends fixed JSON
        // Content-Type and Accept headers plus Connection: Close on every request;
        // getServerAddress is a static call, so this line does not depend on mConfig being set
        // yet.
        registry.register(FinanceApi.class, ApiFactory.createApi(
                Config.getServerAddress("https://rates.portal.example"),
                FinanceApi.class,
                Collections.singletonList(GsonConverterFactory.create(Parsers.createDefaultParser())),
                Collections.singletonList(new HeaderInterceptor(
                        new Pair<>("Content-Type", "application/json"),
                        new Pair<>("Connection", "Close"),
                        new Pair<>("Accept", "application/json")))
        ));

        registry.register(LaunchStorage.class, new ConfigHelper(mConfig = new Config(this)));
        registry.register(Config.class, mConfig);
	}

	public Config getConfig() {
		return mConfig;
    }

    /**
     * Creates the RemoteFacade on the first call and returns that same instance afterwards;
     * getRates also goes through here when it has to fetch currencies.
     */
    public ApiService getRemoteFacade() {
		if (mRemoteFacade == null) {
			mRemoteFacade = new RemoteFacade(getConfig());
		}

		return mRemoteFacade;
	}

    public Tracker getTracker() {
        // Looks the tracker up in the registry on every call instead of caching it.
        return HelperLocator.getHelper(Tracker.class);
	}

	// Widget currencies come from the cache, or from the remote service when none are cached
	@Override
	public Single<List<Rate>> getRates(final boolean remote) {
		// The two services are wrapped in Single.just and zipped into a Pair only so both can
		// travel down the chain; first is the remote API service, second the SQLite cache
		// controller, and both are created anew on every call.
		return Single.zip(Single.just(new RxApiServiceImpl(mConfig)),
                Single.just(new RxSQLiteCacheController(mConfig, mDatabaseHelper)), Pair::new)
                .flatMap((Function<Pair<RxApiServiceImpl, RxSQLiteCacheController>, SingleSource<? extends List<Rate>>>) services -> services.second.getWidgetCurrencies()
				.flatMap(list -> {
					// When no widget currencies are cached, the full currency list is fetched
					// remotely, saved, and then filtered by a bit test, e.g. visibility 12 passes
					// (12 & 8 = 8) while visibility 4 is dropped (4 & 8 = 0).
					if (CollectionUtils.isEmpty(list)) {
						return Single.just(getRemoteFacade())
								.flatMap(service -> service.getCurrenciesObservable(false))
								.doOnSuccess(currencies -> {
									// Saving is a side effect; a SQLException is only printed, so
									// the filtered remote list still flows on even if the database
									// was not updated.
									try {
										mDatabaseHelper.updateCurrencies(currencies, false);
									} catch (SQLException e) {
										e.printStackTrace();
									}
								})
                                .map(currencies -> CollectionUtils.filter(currencies,
                                        (Predicate<Currency>) currency -> (currency.getVisibility() & 8) > 0));
					}
					return Single.just(list);
                })
                .flatMap(currencies -> {
					// With remote set, rates come from the API first and getCachedNbRates is the
					// fallback on any error.
					if (remote) {
                        return Observables.getRemoteActualRates(services.first, mDatabaseHelper, currencies)
                                .onErrorResumeNext(throwable -> Observables.getCachedNbRates(services.second, currencies));
					}

                    // Otherwise the cache is tried first: an error falls back to the API, and an
                    // empty cached list also goes to the API, so an empty cache still yields rates
                    // whenever the API answers.
                    return Observables.getCachedNbRates(services.second, currencies)
                            .onErrorResumeNext(throwable -> Observables.getRemoteActualRates(services.first, mDatabaseHelper, currencies))
                            .flatMap(rates -> {
                                if (CollectionUtils.isEmpty(rates)) {
                                    return Observables.getRemoteActualRates(services.first, mDatabaseHelper, currencies);
                                }

                                return Single.just(rates);
                            });
				}));
	}

    @Override
	protected boolean isMultiDexEnabled() {
		return true;
	}

	@Override
	public String getFCMSenderId() {
		return "YOUR_FCM_SENDER_ID";
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public boolean failOnNonFatals() {
		return false;
	}
}
