/*
 * Declares the RxJava form of the data API. One-shot lookups of banks, branches, ATMs, exchange
 * rates, bank rates, best rates and partnerships return Single, the rates archive returns an
 * Observable, and getResource returns a raw InputStream.
 */
package by.dalviria.finance.android.core.service;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface RxApiService {

    Single<List<Bank>> getBanks();

    /**
     * Branches can be fetched for one bank in a city or for all banks in the city; both forms
     * return the same PlacesResponse shape.
     */
    Single<PlacesResponse> getBranches(Bank bank, long cityId);

    Single<PlacesResponse> getBranches(long cityId);

    Single<PlacesResponse> getAtms(long cityId);

    Single<List<ExchangeRate>> getExchangeRates(Currency currency, List<Long> placeIds, boolean reverse);

    Single<List<BanksRates>> getBanksRates(City city, List<String> branchIds, boolean isAction);

    Single<List<BestRates>> getBestRates(City city);

    Single<List<Partnership>> getPartnerships();

    /**
     * Not reactive: a failure arrives as a thrown IOException rather than as an error signal.
     */
    InputStream getResource(String path) throws IOException;

    Observable<List<RatesArchive>> getRatesArchive(List<GetRatesArchiveRequest> params);
}
