/*
 * Startup screen that, on its first start, waits for two things before opening NavigationActivity.
 * One is a fullscreen interstitial being handled, meaning it failed, opened, closed, left the app
 * or was dismissed. The other is reference data loaded in parallel on the io executor, shown for
 * at least one second. Locations, banks, currency statuses and branch services are the data
 * loaded. Success and error alike lead to goToApplication, which forwards the intent extras and
 * finishes. A saved flag and the disposed state of the load make later starts skip straight to
 * navigation.
 */
package by.dalviria.finance.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ads.YandexAdsConfig;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.orm.ORMCacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.functional.EmptyReceiver;
import by.dalviria.finance.android.managers.rx.RxCurrenciesStatusManager;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.branch.details.services.ServicesManager;
import by.dalviria.finance.android.ui.fragments.location.LocationItem;
import by.dalviria.finance.android.ui.fragments.location.LocationManager;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.filter.BanksManager;
import by.dalviria.shared.executor.AppExecutors;
import by.dalviria.shared.observable.Maybe;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends MobileAppTrackingActivity {

	/**
	 * Minimum splash display time in milliseconds, enforced in dataInitializationObservable.
	 */
	private static final int INITIAL_SPLASH_TIME = 1000;
	/**
	 * Bundle key under which onSaveInstanceState marks the ad as already shown.
	 */
	private static final String IS_AD_SHOWN = "isAdShown";
	private AdRequest mAdRequest;

	/**
	 * The zipped ad-and-data pipeline; it is disposed on back press and in onStop, which decides
	 * what the next onStart does.
	 */
	private io.reactivex.disposables.Disposable mDataLoadSubscription;

	/**
	 * Created in onCreate. The ad listener that drives the pipeline is attached to it only when
	 * createFullscreenObservable is subscribed.
	 */
	InterstitialAd mFullscreenPreloader;
	private boolean mIsAdShown;

	@Override
	public void onBackPressed() {

		// Disposing before leaving stops the pending goToApplication callback from starting
		// NavigationActivity after the user has backed out.
		if (mDataLoadSubscription != null && !mDataLoadSubscription.isDisposed()) {
			mDataLoadSubscription.dispose();
		}

		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Show the ad and load data only once; otherwise go straight on
		boolean firstResume = !mIsAdShown && (mDataLoadSubscription == null || !mDataLoadSubscription.isDisposed());

		if (firstResume) {
			// The ad observable emits once and completes, so zip produces a single pair and then
			// completes, and its ad status value is discarded. An error from either side also
			// calls goToApplication, so navigation is not blocked by failures.
			mDataLoadSubscription = Observable
					.zip(createFullscreenObservable(),
							dataInitializationObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()),
							(rxStatus, rxStatus2) -> rxStatus)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(rxStatus -> goToApplication(),
							throwable -> goToApplication());
		} else {
			goToApplication();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always stores true, whether or not an ad actually appeared, so any recreated splash
		// skips the ad and data load.
		outState.putBoolean(IS_AD_SHOWN, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mDataLoadSubscription != null) {
			// A disposed subscription makes firstResume false on the next onStart. For example,
			// returning after leaving the splash goes straight to goToApplication.
			mDataLoadSubscription.dispose();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared first so late ad callbacks no longer reach an emitter that
		// belongs to this screen.
		mFullscreenPreloader.setInterstitialEventListener(null);
		mFullscreenPreloader.destroy();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((FinanceTutBy) getApplication()).getConfig().startNewSession();
		setContentView(R.layout.activity_splash);

		mFullscreenPreloader = new InterstitialAd(this);
		mFullscreenPreloader.setBlockId("R-M-XXXXXX-X");
		mFullscreenPreloader.shouldOpenLinksInApp(false);
		mAdRequest = AdRequest.builder().withParameters(YandexAdsConfig.getFullscreenParameters()).build();

		if (savedInstanceState != null) {
			// Restores the flag written by onSaveInstanceState; without saved state it stays
			// false.
			mIsAdShown = savedInstanceState.getBoolean(IS_AD_SHOWN);
		}
	}

	// Completes once the interstitial has been handled in any way
	private Observable<RxStatus> createFullscreenObservable() {
		return Observable.create(emitter -> {

			mFullscreenPreloader.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
				@Override
				public void onInterstitialFailedToLoad(AdRequestError error) {
					// Emitting on load failure lets startup go on without an ad. A second callback
					// after completion, such as onAdClosed following onAdOpened, is ignored by the
					// RxJava emitter.
					emitter.onNext(RxStatus.SUCCESS);
					emitter.onComplete();
				}

				@Override
				public void onAdOpened() {
					// Emitting as soon as the ad opens lets zip finish, so NavigationActivity may
					// be started while the ad is still on screen.
					emitter.onNext(RxStatus.SUCCESS);
					emitter.onComplete();
				}

				@Override
				public void onAdClosed() {
					emitter.onNext(RxStatus.SUCCESS);
					emitter.onComplete();
				}

				@Override
				public void onAdLeftApplication() {
					emitter.onNext(RxStatus.SUCCESS);
					emitter.onComplete();
				}

				@Override
				public void onInterstitialLoaded() {
					// After the pipeline is disposed, a late-loaded ad is not shown.
					if (!emitter.isDisposed()) {
						mFullscreenPreloader.show();
					}
				}

				@Override
				public void onInterstitialDismissed() {
					emitter.onNext(RxStatus.SUCCESS);
					emitter.onComplete();
				}
			});

			// The ad request starts at subscription time, so each new subscription loads a fresh
			// ad.
			mFullscreenPreloader.loadAd(mAdRequest);
		});
	}

	private Observable<RxStatus> dataInitializationObservable() {
		// combineLatest emits only once both sources have emitted, so this never completes before
		// 1000 ms. Data ready at 300 ms is released at 1000 ms, while data ready at 2500 ms is
		// released at 2500 ms.
		return Observable.combineLatest(
				cacheDataObservable(),
				Observable.just(RxStatus.SUCCESS).delay(INITIAL_SPLASH_TIME, TimeUnit.MILLISECONDS),
				(rxStatus, rxStatus2) -> rxStatus
		);
	}

	private Observable<RxStatus> cacheDataObservable() {
		Config config = ((FinanceTutBy) getApplication()).getConfig();
		ApiService remoteFacade = ((FinanceTutBy) getApplication()).getRemoteFacade();
		// One controller instance is shared by the location, bank and service managers.
		ORMCacheController controller = new ORMCacheController(((FinanceTutBy) getApplication()).getConfig(), ((FinanceTutBy) getApplication()).getDatabaseHelper());
		// Each source runs on the io executor, and its errors are replaced with an empty list or
		// ERROR so one failing source does not cancel the others. The combiner ignores every value
		// and always yields SUCCESS.
		return Observable.combineLatest(
				updateLocationObservable(config, remoteFacade, controller).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.ioExecutor)).onErrorResumeNext(Observable.just(new ArrayList<>())),
				updateBanksObservable(config, remoteFacade, controller).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.ioExecutor)).onErrorResumeNext(Observable.just(new ArrayList<>())),
				updateCurrenciesStatusesObservable().subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.ioExecutor)).onErrorResumeNext(Observable.just(RxStatus.ERROR)),
				updateServicesObservable(config, remoteFacade, controller).subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.ioExecutor)).onErrorResumeNext(Observable.just(new ArrayList<>())),
				(locations, banks, rxStatus, services) -> RxStatus.SUCCESS
		);
	}

	private Observable<List<LocationItem>> updateLocationObservable(
			Config config, ApiService remoteFacade, final CacheController cacheController) {
		// Adapts the callback-style manager: its data callback becomes onNext and its error
		// callback becomes onError.
		return Observable.create(subscriber -> new LocationManager(config, remoteFacade, cacheController, new EmptyReceiver<>(),
				subscriber::onError)
				.getData(subscriber::onNext, true));
	}

	private Observable<List<Bank>> updateBanksObservable(
			Config config, ApiService remoteFacade, final CacheController cacheController) {
		return Observable.create(subscriber -> new BanksManager(config, remoteFacade, cacheController,
				subscriber::onError)
				.getData(subscriber::onNext, true));
	}

	private Observable<RxStatus> updateCurrenciesStatusesObservable() {
		// The manager is built when this observable is assembled in onStart, and flatMap then
		// turns its getData(null) result into the stream.
		return Observable.just(new RxCurrenciesStatusManager(((FinanceTutBy) this.getApplication()).getDatabaseHelper()))
				.flatMap(manager -> manager.getData(null));
	}

	private Observable<List<Service>> updateServicesObservable(
			Config config, ApiService remoteFacade, final CacheController cacheController) {
		return Observable.create(subscriber -> new ServicesManager(PlaceType.BRANCH, config, remoteFacade, cacheController,
				subscriber::onError)
				.getData(subscriber::onNext, true));
	}

	private void goToApplication() {
		// Forwards every extra, which includes the widget_action.key and start_screen.key values
		// NavigationActivity reads, or an empty Bundle when there are none. finish() keeps the
		// splash out of the back stack.
		startActivity(new Intent(this, NavigationActivity.class)
				.putExtras(Maybe.ofNullable(getIntent().getExtras()).orElse(new Bundle())));
		finish();
	}

}
