/*
 * Cursor manager for one bank's branches. It fetches the places changed and deleted since the last
 * stored timestamp, writes them to the cache, and reads the bank's place ids back from the cache
 * as a cursor. The ids from each cache read are also kept for getPlaceIdList. Timestamps are
 * stored under the "one_place_updated_time_" prefix together with the bank id.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates;

import android.database.Cursor;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.db.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.core.service.RxApiService;
import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.db.extractors.IdsExtractor;
import by.dalviria.finance.android.managers.BaseCursorManager;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.observable.Receiver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaceManager extends BaseCursorManager<PlacesResponse> {

    private final Bank mBank;
    private final RxApiService mApiService;
    /**
     * Stays empty until the first cache read completes.
     */
    private List<Long> mPlaceIdList = new LinkedList<>();
    private final Extractor<Long> mPlacesIdsExtractor = new IdsExtractor();

    public PlaceManager(Bank bank, Config config, RxApiService api, CacheController cacheController) {
        super(config, "one_place_updated_time_", String.valueOf(bank.id()), null, cacheController);
        mBank = bank;
        mApiService = api;
    }

    @Override
    protected void getRemoteData(ApiService api, Receiver<PlacesResponse> onSuccess, Receiver<Throwable> onError) {

        // The stored timestamp in milliseconds is sent as seconds, so 1500000 ms becomes 1500.
        // Updated places are filtered to this bank, the request runs on the io scheduler, and
        // callbacks arrive on the Android main thread.
        mApiService.getBranches(mBank, TimeUnit.MILLISECONDS.toSeconds(timestamp())).map(response -> new PlacesResponse(complete(response.getUpdated()), response.getDeleted(), response.getTimestamp()))
                   .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess::receive, onError::receive);
    }

    @Override
    protected long getTimestamp(PlacesResponse response) {
        // Converts the response's seconds back to milliseconds so stored timestamps stay in
        // milliseconds.
        return TimeUnit.SECONDS.toMillis(response.getTimestamp());
    }

    @Override
    protected void updateCachedData(CacheController cacheController, PlacesResponse response, Runnable onSuccess, Receiver<Throwable> onError) {
        cacheController.updatePlaces(Collections.singletonList(mBank), response.getUpdated(), response.getDeleted(), onSuccess, onError);
    }

    @Override
    protected void getCachedData(CacheController cacheController, Receiver<Cursor> onSuccess, Receiver<Throwable> onError) {
        // The id list is refreshed before the cursor is passed on, so getPlaceIdList shows the
        // latest cache read by the time onSuccess runs.
        cacheController.getPlacesId(mBank, c -> {
            mPlaceIdList = mPlacesIdsExtractor.extractAll(c);
            onSuccess.receive(c);
        }, onError);
    }

    public List<Long> getPlaceIdList() {
        return mPlaceIdList;
    }

    @Override
    protected long dataRelevancePeriod() {
        return Long.MAX_VALUE;
    }

    /**
     * Keeps only places whose bank id equals this bank's, attaching the full bank object through
     * withBank; all others are dropped.
     */
    private List<Place> complete(List<Place> places) {
        final List<Place> completedPlaces = new LinkedList<>();

        for (Place place : places) {
            if (mBank.id() == place.getBank().id()) {
                completedPlaces.add(place.withBank(mBank));
            }
        }
        return completedPlaces;
    }

}
