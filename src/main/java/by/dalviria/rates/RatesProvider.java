package by.dalviria.rates;

import d.d.w;

import by.dalviria.rates.model.Rate;

import java.util.List;

public interface RatesProvider {

    /**
     * Returns the rate list wrapped in w; the caller chooses forceRefresh.
     */
    w<List<Rate>> getRates(boolean forceRefresh);
}
