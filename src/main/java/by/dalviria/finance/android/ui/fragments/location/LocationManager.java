/*
 * Builds the city list for the location screen. getData loads regions, then cities, with the same
 * forced flag. The cities go first to the receiver given at construction, then, with the regions,
 * to a single worker thread that pairs them into LocationItems and passes the result on through
 * the ResultSubmitter. While pairing, it records the item for the city stored in the config, which
 * getCurrentCity returns afterwards.
 */
package by.dalviria.finance.android.ui.fragments.location;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Region;
import by.dalviria.finance.android.managers.CitiesManager;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.managers.RegionsManager;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.ResultSubmitter;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationManager implements DataManager<List<LocationItem>> {

    private final Receiver<List<City>> mCitiesReceiver;
    private final Config mConfig;
    private final RegionsManager mRegionsManager;
    private final CitiesManager mCitiesManger;
    private final ResultSubmitter mResultSubmitter = new ResultSubmitter();
    /**
     * A single thread, so combine jobs queue and only one job at a time writes mCurrentLocation.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private LocationItem mCurrentLocation;

    public LocationManager(Config config, ApiService apiService, CacheController cacheController, Receiver<List<City>> citiesReceiver, Receiver<Throwable> errorReceiver) {
        mConfig = config;
        mRegionsManager = new RegionsManager(config, apiService, cacheController, errorReceiver);
        mCitiesManger = new CitiesManager(config, apiService, cacheController, errorReceiver);
        mCitiesReceiver = citiesReceiver;
    }

    @Override
    public Maybe<Operation> getData(final Receiver<List<LocationItem>> resultReceiver, final boolean forced) {
        // The returned Maybe is the region load's operation; the city load starts only when
        // regions arrive.
        return mRegionsManager.getData(new Receiver<List<Region>>() {
            @Override
            public void receive(final List<Region> regions) {
                mCitiesManger.getData(new Receiver<List<City>>() {
                    @Override
                    public void receive(final List<City> cities) {
                        // The cities receiver is called before the combined list is built, so it
                        // gets the cities first.
                        mCitiesReceiver.receive(cities);
                        combineData(regions, cities, resultReceiver);
                    }
                }, forced);
            }
        }, forced);
    }

    private void combineData(final List<Region> regions, final List<City> cities, final Receiver<List<LocationItem>> resultReceiver) {
        mWorker.submit(new Runnable() {
            @Override
            public void run() {
                mResultSubmitter.submit(resultReceiver, combineData(regions, cities));
            }
        });
    }

    /**
     * Checks every region against every city. A city is listed under its own region, and also
     * under the main-cities header when it is some region's main city, so it can appear twice. A
     * city whose region id matches no region is left out of the regional groups.
     */
    private List<LocationItem> combineData(List<Region> regions, List<City> cities) {
        final List<LocationItem> items = new LinkedList<>();
        final List<LocationItem> mainCitiesItems = new LinkedList<>();
        final long selectedCity = mConfig.getCity().getId();
        for (Region region : regions) {
            for (City city : cities) {
                if (region.getId() == city.getRegionId()) {
                    items.add(new LocationItem(city, region));
                }
                if (region.getMainCityId() == city.getId()) {
                    // Main cities go under a shared header region with id 0
                    final String headerMainCity = FinanceTutBy.getInstance().getString(R.string.header_main_cities);
                    final Region mainCities = new Region(0, headerMainCity, 0);
                    mainCitiesItems.add(new LocationItem(city, mainCities));
                }
                // Set only under the city's own region. If no city matches, the previous value
                // stays.
                if (city.getId() == selectedCity && region.getId() == city.getRegionId()) {
                    mCurrentLocation = new LocationItem(city, region);
                }
            }
        }
        // The sort below sets the final order. For example, a main city in group 0 comes before a
        // region with id 3, and within a group names are compared with String.compareTo, which is
        // case-sensitive.
        items.addAll(0, mainCitiesItems);
        Collections.sort(items, new Comparator<LocationItem>() {
            @Override
            public int compare(LocationItem lhs, LocationItem rhs) {
                // Orders by region id first so each region's rows sit together, as the adapter's
                // header ids need.
                final int compareRegions = Long.valueOf(lhs.region().getId()).compareTo(rhs.region().getId());
                if (compareRegions == 0) {
                    return lhs.city().getName().compareTo(rhs.city().getName());
                }
                return compareRegions;
            }
        });
        return items;
    }

    /**
     * Null until a combine pass has found the config's city; later passes that don't find it keep
     * the old value.
     */
    public LocationItem getCurrentCity() {
        return mCurrentLocation;
    }

    @Override
    public long timestamp() {
        // Always reports 0.
        return 0;
    }
}
