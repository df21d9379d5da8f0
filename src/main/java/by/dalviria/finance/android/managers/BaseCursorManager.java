/*
 * Template for loading data that callers read as a Cursor. getData serves the local cache, or,
 * when forced or when hasActualData reports stale data, fetches from the ApiService, writes the
 * result into the CacheController, records the sync time and then reads the cache. Subclasses
 * supply the three abstract steps, and the SyncUpdater built in the constructor holds the last
 * sync time that hasActualData and timestamp read. Remote failures fall back to the cache; when an
 * internet-exception handler is set, an UnknownHostException anywhere in the failure's cause chain
 * is also passed to it.
 */
package by.dalviria.finance.android.managers;

import android.database.Cursor;
import android.util.Log;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.SyncUpdater;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.db.DatabaseSyncUpdater;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.functional.ActualityChecker;
import by.dalviria.finance.android.ui.utils.SyncUtils;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import java.net.UnknownHostException;

public abstract class BaseCursorManager<Data> implements ActualityChecker, CursorManager {

    private final SyncUpdater mSyncUpdater;
    private final Config mConfig;
    private final ApiService mApiService;
    private final CacheController mCacheController;
    /**
     * Empty until setInternetExceptionHandler is called; until then network lookup failures are
     * not reported separately.
     */
    private Maybe<Receiver<Exception>> mInternetExceptionHandler = Maybe.empty();

    public BaseCursorManager(Config config,
                             String timeKey,
                             String timeStamp,
                             ApiService apiService,
                             CacheController cacheController) {
        mConfig = config;
        mApiService = apiService;
        mCacheController = cacheController;
        // Runs after mCacheController is assigned because overrides may read cacheController()
        // while building the updater.
        mSyncUpdater = createConfigUpdater(mConfig, timeKey, timeStamp);
    }

    protected CacheController cacheController() {
        return mCacheController;
    }

    protected long dataRelevancePeriod() {
        // 1800 seconds, 30 minutes, converted by TimeUtils; subclasses may override it.
        return TimeUtils.secondsToMillis(1800);
    }

    protected SyncUpdater createConfigUpdater(Config config, String timeKey, String timeStamp) {
        // Uses mConfig, which already holds the config argument at this point.
        return new DatabaseSyncUpdater(mConfig, timeKey, timeStamp, mCacheController);
    }

    protected abstract void updateCachedData(CacheController cacheController,
                                             Data data, Runnable onFinish, Receiver<Throwable> onError);

    protected abstract void getRemoteData(ApiService apiService,
                                          Receiver<Data> resultReceiver, Receiver<Throwable> errorsHandler);

    protected abstract void getCachedData(CacheController cacheController,
                                          Receiver<Cursor> resultReceiver, Receiver<Throwable> errorsHandler);

    @Override
    public void getData(Receiver<Cursor> resultReceiver,
                        Receiver<Throwable> errorsHandler, boolean forceRefresh) {
        // The remote path fetches, writes the cache, records the sync time, then reads the cursor.
        // The cursor is read only after the write finishes.
        if (forceRefresh || !hasActualData()) {
            // Used only for the duration in the log line.
            final long start = System.currentTimeMillis();
            getRemoteData(mApiService, new Receiver<Data>() {
                @Override
                public void receive(Data data) {
                    // The sync time is recorded once the cache write has succeeded, so a write
                    // that fails does not count as a sync.
                    updateCachedData(mCacheController, data, new Runnable() {
                        @Override
                        public void run() {
                            mSyncUpdater.update(getTimestamp(data));
                            Log.d("CursorManager", "success finish getRemoteData "
                                    + mSyncUpdater + ". Took " + (System.currentTimeMillis() - start));
                            getCachedData(mCacheController, resultReceiver, errorsHandler);
                        }
                    }, errorsHandler);

                }
            }, new Receiver<Throwable>() {
                @Override
                public void receive(Throwable throwable) {
                    // The remote error itself never reaches errorsHandler; that handler only sees
                    // failures from the cache write or the cached read.
                    if (mInternetExceptionHandler.isPresent() && hasUnknownHostExceptionCause(throwable)) {
                        mInternetExceptionHandler.get().receive(findUnknownHostException(throwable));
                    }
                    // fall back to whatever is cached
                    getCachedData(mCacheController, resultReceiver, errorsHandler);
                }
            });
        } else {
            getCachedData(mCacheController, resultReceiver, errorsHandler);
        }
    }

    /**
     * The default stamps the sync with the device clock; a subclass can override it to use a time
     * carried in data.
     */
    protected long getTimestamp(Data data) {
        return System.currentTimeMillis();
    }

    /**
     * When true, auto-refresh also treats data as stale until a sync has happened in the current
     * session.
     */
    protected boolean isSessionDependent() {
        return true;
    }

    @Override
    public long timestamp() {
        return mSyncUpdater.get();
    }

    public Config config() {
        return mConfig;
    }

    @Override
    public boolean hasActualData() {
        long timestamp = timestamp();
        boolean logic;
        // With auto-refresh off, only the presence of a sync counts: a timestamp of 0 or below
        // means no data, and any positive timestamp is actual however old. With it on, a
        // session-dependent manager whose last sync was in an earlier session is stale even if
        // that sync is within the relevance period.
        if (mConfig.getAutoRefresh()) {
            // stale when not yet synced in this session (if required) or older than the relevance period
            boolean updateInSession = isSessionDependent() && !mSyncUpdater.isUpdatedInSession();
            boolean actual = SyncUtils.isActual(dataRelevancePeriod(), timestamp);
            logic = updateInSession || !actual;
        } else {
            logic = timestamp <= 0;
        }
        return !logic;
    }

    // walks the cause chain looking for an UnknownHostException
    private boolean hasUnknownHostExceptionCause(Throwable throwable) {
        boolean result;
        do {
            // The input must be non-null. Example: a RuntimeException caused by an IOException
            // caused by an UnknownHostException returns true on the third pass; a chain without
            // one ends when getCause returns null and returns false.
            result = throwable instanceof UnknownHostException;
            throwable = throwable.getCause();
        } while (!result && throwable != null);
        return result;
    }

    // returns the first UnknownHostException in the cause chain, or null if there is none
    private UnknownHostException findUnknownHostException(Throwable throwable) {
        while (throwable != null && !(throwable instanceof UnknownHostException)) {
            throwable = throwable.getCause();
        }
        return (UnknownHostException) throwable;
    }

    /**
     * Replaces any handler set before, so only the last one receives errors.
     */
    public void setInternetExceptionHandler(Receiver<Exception> internetExceptionHandler) {
        mInternetExceptionHandler = Maybe.of(internetExceptionHandler);
    }
}
