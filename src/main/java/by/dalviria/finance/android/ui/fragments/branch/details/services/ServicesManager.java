/*
 * Loads services for a place type, optionally narrowed to one place, through FilterDataManager,
 * which gets the place type as its key and "services_update_time" as its update-time setting.
 * Remote loads run UpdateServices and filter its result; cached loads ask the cache controller for
 * the place's services. getData wraps the receiver so every list the base class delivers is sorted
 * with the default service first and the rest in their natural order.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.services;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.cache.CacheController;
import by.dalviria.finance.android.core.service.ApiService;
import by.dalviria.finance.android.managers.FilterDataManager;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.operations.UpdateServices;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ServicesManager extends FilterDataManager<List<Service>, PlaceType> {

    /**
     * Empty when built from a place type alone, and then filtering looks only at the place type.
     */
    private final Maybe<Place> mPlace;

    public ServicesManager(PlaceType placeType, Config config, ApiService apiService, CacheController cacheController, Receiver<Throwable> onError) {
        this(null, placeType, config, apiService, cacheController, onError);
    }

    /**
     * place must not be null, since its place type is read before delegating.
     */
    public ServicesManager(Place place, Config config, ApiService apiService, CacheController cacheController, Receiver<Throwable> onError) {
        this(place, place.getPlaceType(), config, apiService, cacheController, onError);
    }

    public ServicesManager(Place place, PlaceType placeType, Config config, ApiService apiService, CacheController cacheController, Receiver<Throwable> onError) {
        super(placeType, config, "services_update_time", apiService, cacheController, onError);
        mPlace = Maybe.ofNullable(place);
    }

    /**
     * onData is wrapped so the freshly loaded list is filtered by place and key before it is
     * passed on.
     */
    @Override
    protected Operation getRemoteData(PlaceType key, Receiver<List<Service>> onData, Receiver<Throwable> onError) {
        return new UpdateServices(
                apiService(),
                cacheController(), t -> onData.receive(filter(t, key)),
                onError);
    }

    /**
     * The comparator puts PlacesFilter.DEFAULT_SERVICE before any other service. For example, [B,
     * DEFAULT, A] becomes [DEFAULT, A, B] when A sorts before B by compareTo.
     */
    @Override
    public Maybe<Operation> getData(Receiver<List<Service>> onData, boolean forceUpdate) {
        return super.getData(data -> onData.receive(
                CollectionUtils.sorted(data, (service1, service2) -> {
                    if (service1.equals(PlacesFilter.DEFAULT_SERVICE))
                        return -1;

                    if (service2.equals(PlacesFilter.DEFAULT_SERVICE))
                        return 1;

                    return service1.compareTo(service2);
                })), forceUpdate);
    }

    /**
     * With no place, null is passed as the place argument.
     */
    @Override
    protected Operation getCachedData(PlaceType key, Receiver<List<Service>> onData, Receiver<Throwable> onError) {
        return cacheController().getServices(mPlace.orElse(null), key, onData, onError);
    }

    /**
     * Keeps a service only if the place offers it and the place type matches it, in input order.
     * Example: the place offers {A, C}, the input is [A, B, C] and the type matches A and B, so
     * the result is [A].
     */
    private List<Service> filter(List<Service> services, PlaceType placeType) {
        List<Service> result = new LinkedList<>();

        // Without a place the check list is the input itself, so contains is always true and only
        // placeType.matches decides. With a place, Lists.transform maps lazily, so each contains
        // call walks that list and maps it again.
        final List<Service> placeServiceList = mPlace.isPresent() ?
                Lists.transform(new ArrayList<>(mPlace.get().getServices()), PlaceService::service) : services;

        for (Service service : services)
            if (placeServiceList.contains(service) && placeType.matches(service))
                result.add(service);

        return result;
    }
}
