/*
 * Adds a current filter to the cursor-manager base. getData(filter) stores the filter and runs the
 * base getData, and the three hooks without a filter forward the stored one to the filter-aware
 * abstract versions. The same stored filter shapes the update-time key, so each cachable filter
 * has its own update time and its own freshness check.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.ConfigUpdater;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.ui.fragments.ratesmap.Cachable;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;

import io.reactivex.Single;

public abstract class RxFilterCursorManager<Data, Filter> extends RxBaseCursorManager<Data> {

    private Maybe<Filter> mFilter = Maybe.empty();

    public RxFilterCursorManager(Config config, RxApiService apiService, RxCacheController cacheController, String updateTimeKey) {
        super(config, apiService, cacheController, updateTimeKey);
    }

    public Single<Cursor> getData(Filter filter) {
        // The hooks read mFilter when they run, not when this call was made, so a later call that
        // sets a new filter changes what a chain still waiting on its hooks will use.
        mFilter = Maybe.of(filter);
        return super.getData();
    }

    @Override
    protected ConfigUpdater createConfigUpdater(Config config, String key) {
        return new ConfigUpdater(config, createKeyProvider(key));
    }

    protected abstract Single<Data> getRemoteData(Filter filter, RxApiService apiService);

    protected abstract Single<RxStatus> updateCachedData(Filter filter, RxCacheController cacheController, Data data);

    protected abstract Single<Cursor> queryCachedData(Filter filter, RxCacheController cacheController);

    @Override
    protected Single<Data> getRemoteData(RxApiService apiService) {
        if (!mFilter.isPresent()) {
            throw new IllegalStateException("filter not set");
        }
        return getRemoteData(mFilter.get(), apiService);
    }

    @Override
    protected Single<RxStatus> updateCachedData(RxCacheController cacheController, Data data) {
        if (!mFilter.isPresent()) {
            throw new IllegalStateException("filter not set");
        }
        return updateCachedData(mFilter.get(), cacheController, data);
    }

    @Override
    protected Single<Cursor> queryCachedData(RxCacheController cacheController) {
        // Each hook needs a filter. When the inherited getData() finds the data actual, it calls
        // this hook directly, so calling it with no filter set throws IllegalStateException at
        // once.
        if (!mFilter.isPresent()) {
            throw new IllegalStateException("filter not set");
        }
        return queryCachedData(mFilter.get(), cacheController);
    }

    // The update-time key gets the filter's cache key appended when the filter is cachable.
    private InstanceProvider<String> createKeyProvider(String key) {
        // For example, a key "k" and a cachable filter whose cacheKey is "_1" give "k_1", while a
        // filter that is not Cachable, or no filter at all, leaves "k".
        return () -> {
            if (mFilter.isPresent() && mFilter.get() instanceof Cachable) {
                return key + ((Cachable) mFilter.get()).cacheKey();
            }
            return key;
        };
    }
}
