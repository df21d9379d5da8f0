/*
 * Base for RxJava managers that hand out cached data as a Cursor and refresh the cache from the
 * API when needed. getData checks hasActualData and, when the stored update time is recent enough,
 * only queries the cache. Otherwise it runs getRemoteData, updateCachedData and queryCachedData in
 * that order, and falls back to a plain cache query on any error. The SyncUpdater holds the last
 * update time that both timestamp and hasActualData read.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.ConfigUpdater;
import by.dalviria.finance.android.core.app.SyncUpdater;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.ui.utils.SyncUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public abstract class RxBaseCursorManager<Data> implements RxCursorManager {

    private final Config mConfig;
    private final RxApiService mApiService;
    private final RxCacheController mCacheController;
    private final SyncUpdater mSyncUpdater;

    public RxBaseCursorManager(Config config, RxApiService apiService,
                               RxCacheController cacheController, String updateTimeKey) {
        mConfig = config;
        mApiService = apiService;
        mCacheController = cacheController;
        // createConfigUpdater runs inside this constructor, before subclass fields are set, so an
        // override must not read those fields at that moment; it can defer such reads to a
        // provider.
        mSyncUpdater = createConfigUpdater(config, updateTimeKey);
    }

    @Override
    public Single<Cursor> getData() {
        if (hasActualData()) {
            return queryCachedData(mCacheController);
        }
        // Fetch remote data, store it, then read from the cache; on failure fall back to the cache.
        return Single.create((SingleOnSubscribe<Cursor>) emitter -> {
            CompositeDisposable disposables = new CompositeDisposable();
            // Disposing the subscriber disposes this container, which holds the main chain and
            // also the fallback query added later.
            emitter.setDisposable(disposables);
            disposables.add(getRemoteData(mApiService)
                .flatMap(data -> {
                    // The time is taken from the fetched data before it is stored, so a subclass
                    // can supply a server time instead of the clock.
                    long time = getTimestamp(data);
                    return updateCachedData(mCacheController, data)
                        .doOnSuccess(status -> {
                            // Only SUCCESS moves the stored update time forward. Any other status
                            // still goes on to the cache query, so the caller gets cached rows and
                            // the next getData fetches again.
                            if (status == RxStatus.SUCCESS) {
                                mSyncUpdater.update(time);
                            }
                        });
                })
                .flatMap(status -> {
                    return queryCachedData(mCacheController);
                })
                .subscribe(
                    cursor -> deliver(emitter, cursor),
                    e -> {
                        disposables.add(queryCachedData(mCacheController)
                            .subscribe(cursor -> deliver(emitter, cursor), emitter::onError));
                    }
                ));
        });
    }

    private static void deliver(SingleEmitter<Cursor> emitter, Cursor cursor) {
        // A cursor that arrives after disposal has no consumer left to close it, so it is closed
        // here.
        if (emitter.isDisposed()) {
            cursor.close();
        } else {
            emitter.onSuccess(cursor);
        }
    }

    protected long getTimestamp(Data data) {
        return System.currentTimeMillis();
    }

    @Override
    public long timestamp() {
        return mSyncUpdater.get();
    }

    public boolean hasActualData() {
        long config_timestamp = timestamp();
        if (mConfig.getAutoRefresh()) {
            // With auto refresh on, data is actual only if it falls within dataRelevancePeriod
            // and, for session-dependent managers, was updated in this session. With auto refresh
            // off, any stored time above zero is enough.
            return (!isSessionDependent() || mSyncUpdater.isUpdatedInSession()) && SyncUtils.isActual(dataRelevancePeriod(), config_timestamp);
        } else {
            return config_timestamp > 0;
        }
    }

    protected ConfigUpdater createConfigUpdater(Config config, String key) {
        return new ConfigUpdater(config, key);
    }

    protected long dataRelevancePeriod() {
        // The default relevance period is 30 minutes, which is 1,800,000 ms.
        return TimeUnit.MINUTES.toMillis(30);
    }

    protected boolean isSessionDependent() {
        return true;
    }

    protected abstract Single<Data> getRemoteData(RxApiService apiService);

    protected abstract Single<RxStatus> updateCachedData(RxCacheController cacheController, Data data);

    protected abstract Single<Cursor> queryCachedData(RxCacheController cacheController);

    protected Config config() {
        return mConfig;
    }
}
