/*
 * Serves map place cursors by passing the viewport filter to the cache controller's query, with
 * results and errors going to the given receivers. The remote-fetch and cache-update overrides are
 * left empty. The places map fragment creates it and calls getData for each camera change.
 */
package by.dalviria.finance.android.ui.fragments.places.map;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.managers.FilterCursorManager;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public class PlacesMapManager extends FilterCursorManager <List <Place>, MapFilterWrapper <PlacesFilter>> {

    public PlacesMapManager(Config config, ApiService apiService,
            CacheController cacheController) {
        super(config, "places_updated_time_", "", apiService, cacheController);
    }

    @Override
    protected void getRemoteData(MapFilterWrapper <PlacesFilter> filter,
            ApiService service,
            Receiver <List <Place>> onData,
            Receiver <Throwable> onError) {
    }

    @Override
    protected void updateCachedData(MapFilterWrapper <PlacesFilter> filter,
            CacheController controller,
            List <Place> data,
            Runnable onDone,
            Receiver <Throwable> onError) {
    }

    @Override
    protected void getCachedData(MapFilterWrapper <PlacesFilter> filter,
            CacheController controller,
            Receiver <Cursor> onData,
            Receiver <Throwable> onError) {
        // The MapFilterWrapper is handed to the controller as is, so its toSql and cacheKey decide
        // the query that runs.
        controller.query(filter, onData, onError);
    }

    @Override
    protected long dataRelevancePeriod() {
        // Returns the largest possible long as the relevance period. isSessionDependent returns
        // false.
        return Long.MAX_VALUE;
    }

    @Override
    protected boolean isSessionDependent() {
        return false;
    }

}
