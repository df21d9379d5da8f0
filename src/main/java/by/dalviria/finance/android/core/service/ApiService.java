/*
 * Declares the callback-based data API for banks, locations, partnerships, services, currencies
 * and exchange rates. Every method except getCurrenciesObservable takes a success Receiver for the
 * result list and a failure Receiver for a Throwable, and returns an Operation.
 * getCurrenciesObservable offers the same currency fetch, with the same overrideExisting flag, as
 * an RxJava Single. Rate queries come by places, by one currency over place ids, by a currency
 * pair over place ids, as best rates, as best cross rates, or as per-bank cross rates for a pair.
 */
package by.dalviria.finance.android.core.service;

import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.shared.observable.Receiver;

import io.reactivex.Single;

import java.util.List;

public interface ApiService {

    Operation getBanks(Receiver<List<Bank>> onSuccess, Receiver<Throwable> onFailure);

    Operation getCities(Receiver<List<City>> onSuccess, Receiver<Throwable> onFailure);

    Operation getRegions(Receiver<List<Region>> onSuccess, Receiver<Throwable> onFailure);

    Operation getPartnerships(Receiver<List<Partnership>> onSuccess, Receiver<Throwable> onFailure);

    Operation getServices(Receiver<List<Service>> onSuccess, Receiver<Throwable> onFailure);

    Operation getCurrencies(boolean  overrideExisting, Receiver<List<Currency>> onSuccess, Receiver<Throwable> onFailure);

    Single<List<Currency>> getCurrenciesObservable(boolean  overrideExisting);

    /**
     * The three getExchangeRates overloads differ only in how the query is narrowed: a list of
     * Place objects here, then one currency over place ids, then a from/to currency pair over
     * place ids.
     */
    Operation getExchangeRates(List<Place> currencies, Receiver<List<ExchangeRate>> onSuccess, Receiver<Throwable> onFailure);

    Operation getExchangeRates(Currency currency, List<Long> placeIds, Receiver<List<ExchangeRate>> onSuccess, Receiver<Throwable> onFailure);

    Operation getExchangeRates(Currency from, Currency to, List<Long> placeIds, Receiver<List<ExchangeRate>> onSuccess, Receiver<Throwable> onFailure);

    Operation getBestRates(Receiver<List<BestRates>> onSuccess, Receiver<Throwable> onFailure);

    Operation getBestCrossRates(Receiver<List<BestCrossRates>> onSuccess, Receiver<Throwable> onFailure);

    Operation getBanksCrossRates(Currency from, Currency to, Receiver<List<BankCrossRates>> onSuccess, Receiver<Throwable> onFailure);

}
