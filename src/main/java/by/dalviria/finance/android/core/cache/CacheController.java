/*
 * Callback-style cache contract that extends SyncController with a get and an update method for
 * each cached data kind, from currencies and rates to cities, banks, services and partnerships.
 * Every method returns an Operation; getters deliver their list through one Receiver and any
 * failure through a separate Throwable Receiver, while updates take the list to store. Branch
 * rates are read and written against a Place, and services are read by Place and PlaceType.
 */
package by.dalviria.finance.android.core.cache;

import by.dalviria.finance.android.core.db.SyncController;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public interface CacheController extends SyncController {

    /**
     * Nothing comes back as a return value except the Operation; the currency list or the failure
     * reaches the caller only through the matching receiver.
     */
    Operation getCurrencies(Receiver<List<Currency>> receiver, Receiver<Throwable> error);

    Operation updateCurrencies(List<Currency> currencies);

    Operation getBestCrossRates(Receiver<List<BestCrossRates>> receiver, Receiver<Throwable> error);

    Operation updateBestCrossRates(List<BestCrossRates> rates);

    Operation getBranchRates(Place branch, Receiver<List<ExchangeRate>> receiver, Receiver<Throwable> error);

    /**
     * Rates are stored against the given branch Place, the same key getBranchRates takes to read
     * them back.
     */
    Operation updateBranchRates(Place branch, List<ExchangeRate> rates);

    Operation getCities(Receiver<List<City>> receiver, Receiver<Throwable> error);

    Operation updateCities(List<City> cities);

    Operation getRegions(Receiver<List<Region>> receiver, Receiver<Throwable> error);

    Operation updateRegions(List<Region> regions);

    Operation getBanks(Receiver<List<Bank>> receiver, Receiver<Throwable> error);

    Operation updateBanks(List<Bank> banks);

    Operation getServices(Place place, PlaceType type, Receiver<List<Service>> receiver, Receiver<Throwable> error);

    /**
     * Unlike getServices, this takes no Place or PlaceType, only the services themselves.
     */
    Operation updateServices(List<Service> services);

    Operation getPartnerships(Receiver<List<Partnership>> receiver, Receiver<Throwable> error);

    Operation updatePartnerships(List<Partnership> partnerships);
}
