/*
 * Keeps exchange rates for bank branches in the cache, using a wrapped RatesFilter. A remote fetch
 * first gets the branch places for the configured city through its own RxPlacesManager, which may
 * refresh them. It then asks the API for rates in the filter's currency for the ids read from that
 * cursor. Rates are stored with the unwrapped RatesFilter, while cache queries take the wrapper
 * itself.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.db.extractors.IdsExtractor;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlaceTypeFilter;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.finance.android.ui.fragments.places.map.MapFilterWrapper;
import by.dalviria.finance.android.ui.fragments.ratesmap.RatesFilter;

import io.reactivex.Single;

import java.util.List;

public class RxRatesManager extends RxFilterCursorManager<List<ExchangeRate>, MapFilterWrapper<RatesFilter>> {

    private final RxPlacesManager mPlacesManager;

    public RxRatesManager(Config config, RxApiService apiService, RxCacheController cacheController,
                          RxBanksManager banksManager) {
        super(config, apiService, cacheController, config.localize("branch_rates_update_time_"));
        // The places manager is built from the same config, API service, cache controller and
        // banks manager, and it keeps a filter separate from that of any other places manager.
        mPlacesManager = new RxPlacesManager(config, apiService, cacheController, banksManager);
    }

    @Override
    protected Single<List<ExchangeRate>> getRemoteData(MapFilterWrapper<RatesFilter> filter, RxApiService apiService) {
        return mPlacesManager.getData(new PlacesFilter(config().getCity(),
                new PlaceTypeFilter(PlaceType.BRANCH)))
            .flatMap(cursor -> {
                // The ids come from the places cursor, so rates are requested only for branches
                // that are in the cache once the places step has finished.
                return apiService.getExchangeRates(filter.getWrappedFilter().getCurrency(),
                    new IdsExtractor().extractAll(cursor), true);
            });
    }

    @Override
    protected Single<RxStatus> updateCachedData(MapFilterWrapper<RatesFilter> filter, RxCacheController cacheController,
                                           List<ExchangeRate> response) {
        return cacheController.updateExchangeRates(filter.getWrappedFilter(), response);
    }

    @Override
    protected Single<Cursor> queryCachedData(MapFilterWrapper<RatesFilter> filter, RxCacheController cacheController) {
        return cacheController.query(filter);
    }
}
