/*
 * Fetches the service list on construction, passes it to the result receiver and then stores it in
 * the cache. Request errors are forwarded unchanged to the errors handler.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class UpdateServices implements Operation {

    public UpdateServices(
            ApiService service,
            final CacheController cacheController,
            final Receiver<List<Service>> resultReceiver,
            final Receiver<Throwable> errorsHandler) {
        service.getServices(new Receiver<List<Service>>() {
            @Override
            public void receive(List<Service> services) {
                // The receiver runs before the cache update, so during this call the cache still
                // holds the previous services.
                resultReceiver.receive(services);
                cacheController.updateServices(services);
            }
        }, new Receiver<Throwable>() {
            @Override
            public void receive(Throwable throwable) {
                errorsHandler.receive(throwable);
            }
        });
    }

}
