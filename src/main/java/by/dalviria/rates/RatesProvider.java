/*
 * Supplies rate lists as an RxJava Single, optionally forcing a refresh.
 */
package by.dalviria.rates;

import io.reactivex.Single;

import by.dalviria.rates.model.Rate;

import java.util.List;

public interface RatesProvider {

    Single<List<Rate>> getRates(boolean forceRefresh);
}
