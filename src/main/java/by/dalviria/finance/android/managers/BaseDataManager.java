/*
 * Template for loading typed data. getData returns the cached copy unless the caller forces a
 * remote load or hasActualData reports it stale, in which case the subclass's remote operation
 * runs. A remote result is handed straight to the receiver once the sync time is recorded, with no
 * cache write or cache re-read in this class. Both paths return the started Operation wrapped in
 * Maybe; remote failures fall back to the cache and pass any UnknownHostException in the cause
 * chain to the optional internet-exception handler.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.SyncUpdater;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.db.DatabaseSyncUpdater;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.ui.utils.SyncUtils;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import java.net.UnknownHostException;

public abstract class BaseDataManager<Data> implements DataManager<Data> {

    private final ApiService mApiService;

    private final CacheController mCacheController;
    private final SyncUpdater mSyncUpdater;
    private final Config mConfig;
    /**
     * Receives failures of cached reads, including the fallback read after a remote error; the
     * remote error itself is not passed on.
     */
    private final Receiver<Throwable> mErrorsHandler;

    private Maybe<Receiver<Exception>> mInternetExceptionHandler = Maybe.empty();

    public BaseDataManager(Config config,
                           String timeStamp,
                           ApiService apiService,
                           CacheController cacheController,
                           Receiver<Throwable> errorsHandler) {
        mConfig = config;
        mApiService = apiService;
        mCacheController = cacheController;
        mErrorsHandler = errorsHandler;
        // Called after the fields are set, since the default updater reads config() and
        // cacheController().
        mSyncUpdater = createConfigUpdater(timeStamp);
    }

    protected ApiService apiService() {
        return mApiService;
    }

    protected CacheController cacheController() {
        return mCacheController;
    }

    protected Config config() {
        return mConfig;
    }

    protected SyncUpdater createConfigUpdater(String timeStamp) {
        // timeStamp fills the first key position and the second key is an empty string.
        return new DatabaseSyncUpdater(config(), timeStamp, "", cacheController());
    }

    @Override
    public long timestamp() {
        return mSyncUpdater.get();
    }

    protected boolean isSessionDependent() {
        return true;
    }

    protected long dataRelevancePeriod() {
        return TimeUtils.secondsToMillis(1800);
    }

    @Override
    public Maybe<Operation> getData(Receiver<Data> resultReceiver, boolean forceRemote) {
        if (forceRemote || !hasActualData()) {
            // On the remote path the returned Operation is the remote one; a fallback cache read
            // started by its error handler is not returned.
            return Maybe.of(getRemoteData(new Receiver<Data>() {
                @Override
                public void receive(Data data) {
                    // The sync time is recorded before the receiver sees the data, so a receiver
                    // that calls timestamp() already gets the new value.
                    mSyncUpdater.update(getTimestamp(data));
                    resultReceiver.receive(data);
                }
            }, new Receiver<Throwable>() {
                @Override
                public void receive(Throwable throwable) {
                    if (mInternetExceptionHandler.isPresent() && hasUnknownHostExceptionCause(throwable)) {
                        UnknownHostException e = findUnknownHostException(throwable);
                        mInternetExceptionHandler.get().receive(e);
                    }
                    // fall back to whatever is cached
                    getCachedData(resultReceiver, mErrorsHandler);
                }
            }));
        }
        return Maybe.of(getCachedData(resultReceiver, mErrorsHandler));
    }

    // walks the cause chain looking for an UnknownHostException
    private boolean hasUnknownHostExceptionCause(Throwable throwable) {
        boolean result;
        do {
            result = throwable instanceof UnknownHostException;
            throwable = throwable.getCause();
        } while (!result && throwable != null);
        return result;
    }

    // returns the first UnknownHostException in the cause chain; call only when one is present
    private UnknownHostException findUnknownHostException(Throwable throwable) {
        while (!(throwable instanceof UnknownHostException)) {
            throwable = throwable.getCause();
        }
        return (UnknownHostException) throwable;
    }

    protected long getTimestamp(Data data) {
        return System.currentTimeMillis();
    }

    public boolean hasActualData() {
        long timestamp = timestamp();
        boolean logic;
        // With auto-refresh on, data is stale when older than the relevance period or not yet
        // synced this session; with it off, a timestamp of 0 is stale and any positive one is
        // actual.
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

    protected abstract Operation getRemoteData(Receiver<Data> resultReceiver,
                                               Receiver<Throwable> errorsHandler);

    protected abstract Operation getCachedData(Receiver<Data> resultReceiver,
                                               Receiver<Throwable> errorsHandler);

    public void setInternetExceptionHandler(Receiver<Exception> internetExceptionHandler) {
        mInternetExceptionHandler = Maybe.of(internetExceptionHandler);
    }
}
