/*
 * Extends the cursor manager so each load works with a caller-supplied filter. getData(filter,
 * ...) stores the filter and then runs the inherited load, and the three base template steps
 * forward to filter-taking versions that subclasses implement. The updater's key pair is computed
 * from the current filter, so a Cachable filter gets its own sync time and two cachable filters
 * with different cache keys are tracked apart. The stored filter stays set after a call until the
 * next call replaces it.
 */
package by.dalviria.finance.android.managers;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.SyncUpdater;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.db.DatabaseSyncUpdater;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.ui.fragments.ratesmap.Cachable;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import kotlin.Pair;

public abstract class FilterCursorManager<Data, Filter extends Sqlable> extends BaseCursorManager<Data> {
    /**
     * Empty until the filter-taking getData runs; before that, the inherited three-argument
     * getData throws IllegalStateException from its first remote or cache step.
     */
    private Maybe<Filter> mFilter = Maybe.empty();

    public FilterCursorManager(Config config, String timeKey, String timeStamp, ApiService apiService,
                               CacheController cacheController) {
        super(config, timeKey, timeStamp, apiService, cacheController);
    }

    @Override
    protected SyncUpdater createConfigUpdater(Config config, String timeKey, String timeStamp) {
        // Uses the config argument and cacheController(); this runs inside the base constructor,
        // after the cache controller has been stored.
        return new DatabaseSyncUpdater(config, createKeyProvider(timeKey, timeStamp), cacheController());
    }

    // a cachable filter gets its own sync key
    private InstanceProvider<Pair<String, String>> createKeyProvider(String timeKey, String timeStamp) {
        // The lambda reads mFilter each time it is called, not when it is built, so the key
        // follows whichever filter is current.
        return () -> {
            if (mFilter.isPresent() && mFilter.get() instanceof Cachable) {
                Cachable cachable = (Cachable) mFilter.get();
                // Example: timeStamp "rates_time" with cache key "minsk" becomes
                // "rates_time_minsk"; timeKey is never changed.
                return new Pair<>(timeKey, timeStamp + "_" + cachable.cacheKey());
            }
            return new Pair<>(timeKey, timeStamp);
        };
    }

    public void getData(Filter filter,
                        Receiver<Cursor> resultReceiver, Receiver<Throwable> errorsHandler, boolean forceRefresh) {
        // Set before the base load so every template step of this call sees this filter.
        mFilter = Maybe.of(filter);
        super.getData(resultReceiver, errorsHandler, forceRefresh);
    }

    @Override
    protected void getRemoteData(ApiService apiService,
                                 Receiver<Data> resultReceiver, Receiver<Throwable> errorsHandler) {
        // Guards the inherited entry point, which never sets a filter.
        if (!mFilter.isPresent()) throw new IllegalStateException("filter not set");
        getRemoteData(mFilter.get(), apiService, resultReceiver, errorsHandler);
    }

    @Override
    protected void getCachedData(CacheController cacheController,
                                 Receiver<Cursor> resultReceiver, Receiver<Throwable> errorsHandler) {
        if (!mFilter.isPresent()) throw new IllegalStateException("filter not set");
        getCachedData(mFilter.get(), cacheController, resultReceiver, errorsHandler);
    }

    @Override
    protected void updateCachedData(CacheController cacheController,
                                    Data data, Runnable onFinish, Receiver<Throwable> onError) {
        if (!mFilter.isPresent()) throw new IllegalStateException("filter not set");
        updateCachedData(mFilter.get(), cacheController, data, onFinish, onError);
    }

    protected abstract void updateCachedData(Filter filter, CacheController cacheController,
                                             Data data, Runnable onFinish, Receiver<Throwable> onError);
    protected abstract void getCachedData(Filter filter, CacheController cacheController,
                                          Receiver<Cursor> resultReceiver, Receiver<Throwable> errorsHandler);

    protected abstract void getRemoteData(Filter filter, ApiService apiService,
                                          Receiver<Data> resultReceiver, Receiver<Throwable> errorsHandler);

}
