/*
 * Loads the city list under the sync key "cities_update_time", using the UpdateCities operation
 * for remote loads and the cache controller for local reads. After a remote load, the city stored
 * in Config is replaced by the remote entry with the same id, so its details stay current.
 */
package by.dalviria.finance.android.managers;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.UpdateCities;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class CitiesManager extends BaseDataManager<List<City>> {
    public CitiesManager(Config config,
                         ApiService apiService,
                         CacheController cacheController,
                         Receiver<Throwable> errorsHandler) {
        super(config, "cities_update_time", apiService, cacheController, errorsHandler);
    }

    @Override
    protected Operation getRemoteData(Receiver<List<City>> resultReceiver, Receiver<Throwable> errorsHandler) {
        return new UpdateCities(apiService(), cacheController(), new Receiver<List<City>>() {
            @Override
            public void receive(List<City> cities) {
                // Runs before the base-class receiver, so Config is updated before the sync time
                // is recorded and the caller is notified.
                updateCurrentCity(cities);
                resultReceiver.receive(cities);
            }
        }, errorsHandler);
    }

    private void updateCurrentCity(List<City> cities) {
        City city = config().getCity();
        for (City remoteCity : cities) {
            // Matches by id only; the first match wins and ends the loop, and with no match Config
            // keeps its old city.
            if (city.getId() == remoteCity.getId()) {
                config().setCity(remoteCity);
                break;
            }
        }
    }

    @Override
    protected Operation getCachedData(Receiver<List<City>> resultReceiver, Receiver<Throwable> errorsHandler) {
        return cacheController().getCities(resultReceiver, errorsHandler);
    }
}
