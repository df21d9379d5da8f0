/*
 * Provides the region list through the callback-style base manager and tracks its update time
 * under "regions_update_time". Cached reads go straight to the cache controller. A remote fetch is
 * a whole UpdateRegions operation, which is given the API service, the cache controller and both
 * receivers. No relevance period is set here, so the base class's period applies.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.UpdateRegions;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class RegionsManager extends BaseDataManager<List<Region>> {

    public RegionsManager(Config config, ApiService apiService,
                          CacheController cacheController,
                          Receiver<Throwable> errorReceiver) {
        super(config, "regions_update_time", apiService, cacheController, errorReceiver);
    }

    @Override
    protected Operation getRemoteData(final Receiver<List<Region>> resultReceiver,
                                      Receiver<Throwable> errorReceiver) {
        return new UpdateRegions(apiService(), cacheController(), resultReceiver, errorReceiver);
    }

    @Override
    protected Operation getCachedData(Receiver<List<Region>> receiver,
                                      Receiver<Throwable> errorReceiver) {
        return cacheController().getRegions(receiver, errorReceiver);
    }
}
