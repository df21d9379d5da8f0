/*
 * Fetches the city list as soon as it is constructed, hands it to the result receiver and then
 * stores it in the cache. Errors are forwarded unchanged.
 */
package by.dalviria.finance.android.operations;

import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.City;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class UpdateCities implements Operation {

    public UpdateCities(
            ApiService service,
            final CacheController cacheController,
            final Receiver<List<City>> resultReceiver,
            final Receiver<Throwable> errorsHandler) {
        service.getCities(new Receiver<List<City>>() {
            @Override
            public void receive(List<City> cities) {
                // Unlike UpdateBanks, the receiver is notified before the cache is updated, so it
                // cannot expect the cache to hold the new cities yet.
                resultReceiver.receive(cities);
                cacheController.updateCities(cities);
            }
        }, new Receiver<Throwable>() {
            @Override
            public void receive(Throwable throwable) {
                errorsHandler.receive(throwable);
            }
        });
    }

}
