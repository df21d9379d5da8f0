/*
 * Keeps place-service links in step with their places. update removes every link row of the given
 * branches, then saves each branch's current services, each rebound to its branch with withPlace.
 * Links can also be deleted by raw place ids.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlaceServiceDaoImpl extends CoreDaoImpl<PlaceService, Long> implements PlaceServiceDao {

    public PlaceServiceDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PlaceService.class);
    }


    /**
     * Matches rows whose place column refers to any of these Place objects.
     */
    public void delete(List<Place> branches) throws SQLException {
        final DeleteBuilder<PlaceService, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().in("place", branches);
        deleteBuilder.delete();
    }

    @Override
    public void update(final List<Place> branches) throws SQLException {
        delete(branches);
        List<PlaceService> services = new ArrayList<>();
        for (final Place p : branches) {
            // The copy into an ArrayList feeds Lists.transform, and addAll evaluates each mapping,
            // so every saved link points at p.
            services.addAll(Lists.transform(new ArrayList<>(p.getServices()), new Function<PlaceService, PlaceService>() {
                @Override
                public PlaceService apply(PlaceService placeService) {
                    return placeService.withPlace(p);
                }
            }));
        }
        createOrUpdateAll(services);
    }

    @Override
    public void deleteForPlaces(List<Long> placeIds) throws SQLException {
        final DeleteBuilder<PlaceService, Long> deleteBuilder = deleteBuilder();
        deleteBuilder.where().in("place", placeIds);
        deleteBuilder.delete();
    }
}
