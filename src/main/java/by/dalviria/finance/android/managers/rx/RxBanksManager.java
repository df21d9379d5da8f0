/*
 * Supplies bank rows as a Cursor through the RxJava cursor-manager base. It downloads the bank
 * list, stores it with updateBanks, and reads it back with a query for the configured city. Its
 * update time is kept under the key that config.localize returns for "banks_updated_time".
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.SQLiteQueries;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.orm.entities.Bank;

import io.reactivex.Single;

import java.util.List;

public class RxBanksManager extends RxBaseCursorManager<List<Bank>> {

    public RxBanksManager(Config config, RxApiService apiService, RxCacheController cacheController) {
        super(config, apiService, cacheController, config.localize("banks_updated_time"));
    }

    @Override
    protected Single<List<Bank>> getRemoteData(RxApiService apiService) {
        return apiService.getBanks();
    }

    @Override
    protected Single<RxStatus> updateCachedData(RxCacheController cacheController,
                                           List<Bank> response) {
        return cacheController.updateBanks(response);
    }

    @Override
    protected Single<Cursor> queryCachedData(RxCacheController cacheController) {
        // The query is built inside the lambda, so the city is read when the cache controller runs
        // the query, not when queryCachedData is called.
        return cacheController.query(() -> {
            return SQLiteQueries.getBanks(config().getCity());
        });
    }
}
