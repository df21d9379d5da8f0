/*
 * Refreshes the partnerships table through the cursor-manager base, using
 * "partnerships_update_time" for its update time and a 90-day relevance period. It downloads the
 * list and stores it with updatePartnerships. Reading the table as a cursor is not supported, so
 * getData serves only to store the data, and its Single always ends in an error.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.orm.entities.Partnership;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RxPartnershipsManager extends RxBaseCursorManager<List<Partnership>> {

    public RxPartnershipsManager(Config config, RxApiService apiService, RxCacheController cacheController) {
        super(config, apiService, cacheController, "partnerships_update_time");
    }

    @Override
    protected Single<List<Partnership>> getRemoteData(RxApiService apiService) {
        return apiService.getPartnerships();
    }

    @Override
    protected Single<RxStatus> updateCachedData(RxCacheController cacheController,
                                           List<Partnership> response) {
        return cacheController.updatePartnerships(response);
    }

    @Override
    protected Single<Cursor> queryCachedData(RxCacheController cacheController) {
        // This is returned as an error Single instead of being thrown, so the base getData still
        // runs the fetch and the store before the error reaches the subscriber.
        return Single.error(new UnsupportedOperationException("Selecting data from the table Partnership is impossible"));
    }

    @Override
    protected long dataRelevancePeriod() {
        // 90 days, which is 7,776,000,000 ms.
        return TimeUnit.DAYS.toMillis(30 * 3);
    }
}
