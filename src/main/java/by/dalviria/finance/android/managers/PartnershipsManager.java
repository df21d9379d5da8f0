/*
 * Loads the partnerships list through the callback-style base manager and tracks its update time
 * under "partnerships_update_time". A remote fetch asks the API service, writes the result into
 * the cache and only then hands it to the caller. A cached fetch reads the list back from the
 * cache controller.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.shared.observable.Receiver;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PartnershipsManager extends BaseDataManager<List<Partnership>> {

    public PartnershipsManager(Config config, ApiService apiService,
                               CacheController cacheController,
                               Receiver<Throwable> errorReceiver) {
        super(config, "partnerships_update_time", apiService, cacheController, errorReceiver);
    }

    @Override
    protected Operation getRemoteData(final Receiver<List<Partnership>> resultReceiver,
                                      Receiver<Throwable> errorReceiver) {
        return apiService().getPartnerships(new Receiver<List<Partnership>>() {
            @Override
            public void receive(List<Partnership> partnerships) {
                // The cache is written before the receiver gets the list, so anything the receiver
                // starts that reads the cache already sees the new data.
                cacheController().updatePartnerships(partnerships);
                resultReceiver.receive(partnerships);
            }
        }, errorReceiver);
    }

    @Override
    protected Operation getCachedData(Receiver<List<Partnership>> receiver,
                                      Receiver<Throwable> errorReceiver) {
        return cacheController().getPartnerships(receiver, errorReceiver);
    }

    @Override
    protected long dataRelevancePeriod() {
        // 30 * 3 days is 90 days, which is 7,776,000,000 ms.
        return TimeUnit.DAYS.toMillis(30 * 3);
    }
}
