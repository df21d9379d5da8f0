/*
 * Fetches the region list on construction, passes it to the result receiver and then stores it in
 * the cache. Request errors are forwarded unchanged to the errors handler.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.Region;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class UpdateRegions implements Operation {

    public UpdateRegions(
            ApiService service,
            final CacheController cacheController,
            final Receiver<List<Region>> resultReceiver,
            final Receiver<Throwable> errorsHandler) {
        service.getRegions(new Receiver<List<Region>>() {
            @Override
            public void receive(List<Region> regions) {
                // The receiver runs before the cache update, so during this call the cache still
                // holds the previous regions.
                resultReceiver.receive(regions);
                cacheController.updateRegions(regions);
            }
        }, new Receiver<Throwable>() {
            @Override
            public void receive(Throwable throwable) {
                errorsHandler.receive(throwable);
            }
        });
    }

}
