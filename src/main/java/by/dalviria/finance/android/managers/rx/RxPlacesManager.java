/*
 * Keeps bank branches or ATMs in the cache, choosing between them by the place type in a
 * PlacesFilter. A remote fetch first makes sure banks are loaded through the banks manager, then
 * requests places of that type and passes the last stored update time in seconds. The response's
 * updated and deleted lists are applied to the cache, and the server's timestamp becomes the new
 * update time.
 */
package by.dalviria.finance.android.managers.rx;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.RxCacheController;
import by.dalviria.finance.android.core.db.status.RxStatus;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class RxPlacesManager extends RxFilterCursorManager<PlacesResponse, PlacesFilter> {

    private final RxBanksManager mBanksManager;

    public RxPlacesManager(Config config, RxApiService apiService, RxCacheController cacheController,
                           RxBanksManager banksManager) {
        super(config, apiService, cacheController, config.localize("places_updated_time_"));
        mBanksManager = banksManager;
    }

    @Override
    protected Single<PlacesResponse> getRemoteData(PlacesFilter filter, RxApiService apiService) {
        return mBanksManager.getData()
            .flatMap(cursor -> {
                // The bank cursor only orders the two calls, so it is closed at once. If the banks
                // request fails, the places request is skipped and the base falls back to the
                // cache.
                cursor.close();
                if (filter.typeFilter().placeType() == PlaceType.BRANCH) {
                    // timestamp() is in milliseconds, so for example 1,700,500 ms is sent as 1,700
                    // s and the fraction is dropped.
                    return apiService.getBranches(TimeUnit.MILLISECONDS.toSeconds(timestamp()));
                }
                return apiService.getAtms(TimeUnit.MILLISECONDS.toSeconds(timestamp()));
            });
    }

    @Override
    protected Single<RxStatus> updateCachedData(PlacesFilter filter, RxCacheController cacheController,
                                           PlacesResponse response) {
        return cacheController.updatePlaces(filter.typeFilter().placeType(),
            response.getUpdated(), response.getDeleted());
    }

    @Override
    protected Single<Cursor> queryCachedData(PlacesFilter filter, RxCacheController cacheController) {
        return cacheController.query(filter);
    }

    @Override
    protected long getTimestamp(PlacesResponse response) {
        // Converts the server's seconds to the milliseconds the base stores, so for example 1,700
        // s becomes 1,700,000 ms.
        return TimeUnit.SECONDS.toMillis(response.getTimestamp());
    }

    @Override
    protected long dataRelevancePeriod() {
        // Passes the largest long as the relevance period. Whether the data counts as actual then
        // depends on SyncUtils.isActual and on the session check in hasActualData.
        return Long.MAX_VALUE;
    }
}
