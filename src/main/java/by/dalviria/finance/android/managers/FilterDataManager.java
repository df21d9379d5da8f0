/*
 * Extends the callback-style base data manager with a current filter that the remote and cached
 * fetches both need. getData(filter, ...) stores the filter in mFilter and then runs the base
 * fetch. The base fetch calls the getRemoteData and getCachedData hooks, and these pass the stored
 * filter on to the filter-aware abstract versions. The same field shapes the update-time key, so a
 * cachable filter gets its own stored update time.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.ConfigUpdater;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.SimpleOperation;
import by.dalviria.finance.android.ui.fragments.ratesmap.Cachable;
import by.dalviria.shared.observable.InstanceProvider;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

public abstract class FilterDataManager<Data, Filter> extends BaseDataManager<Data> {

    /**
     * Read by the key provider and by both fetch hooks. It holds the filter last given to getData
     * or to the constructor, and stays empty when neither supplied one.
     */
    private Maybe<Filter> mFilter = Maybe.empty();

    @Override
    protected ConfigUpdater createConfigUpdater(String key) {
        return new ConfigUpdater(config(), createKeyProvider(key));
    }

    // The update-time key gets the filter's cache key appended when the filter is cachable.
    private InstanceProvider<String> createKeyProvider(final String key) {
        return new InstanceProvider<String>() {
            @Override
            public String getInstance() {
                if (mFilter.isPresent() && mFilter.get() instanceof Cachable) {
                    return key + ((Cachable) mFilter.get()).cacheKey();
                }
                return key;
            }
        };
    }

    public FilterDataManager(Config config, String updateKey, ApiService apiService,
                             CacheController cacheController, Receiver<Throwable> errorReceiver) {
        // Starts with no filter, so both fetch hooks skip the subclass until getData(filter, ...)
        // is called.
        this(null, config, updateKey, apiService, cacheController, errorReceiver);
    }

    public FilterDataManager(Filter filter, Config config, String updateKey,
                             ApiService apiService, CacheController cacheController,
                             Receiver<Throwable> errorReceiver) {
        super(config, updateKey, apiService, cacheController, errorReceiver);
        mFilter = Maybe.ofNullable(filter);
    }

    public Maybe<Operation> getData(Filter filter, Receiver<Data> receiver, boolean needRefresh) {
        // The filter has to be stored before the base call, because the hooks that call triggers
        // read mFilter instead of taking the filter as an argument.
        mFilter = Maybe.of(filter);
        return super.getData(receiver, needRefresh);
    }

    @Override
    protected Operation getRemoteData(Receiver<Data> receiver,
                                      Receiver<Throwable> errorReceiver) {
        // With no filter there is nothing to query, so a new SimpleOperation is returned and the
        // subclass is not called.
        if (mFilter.isPresent()) {
            return getRemoteData(mFilter.get(), receiver, errorReceiver);
        }
        return new SimpleOperation();
    }

    @Override
    protected Operation getCachedData(Receiver<Data> receiver,
                                      Receiver<Throwable> errorReceiver) {
        if (mFilter.isPresent()) {
            return getCachedData(mFilter.get(), receiver, errorReceiver);
        }
        return new SimpleOperation();
    }

    protected abstract Operation getRemoteData(Filter filter,
                                               Receiver<Data> receiver,
                                               Receiver<Throwable> errorReceiver);

    protected abstract Operation getCachedData(Filter filter,
                                               Receiver<Data> receiver,
                                               Receiver<Throwable> errorReceiver);
}
