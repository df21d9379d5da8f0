/*
 * Looks up services. For a place, it queries by the ids taken from the place's service links;
 * without a place, it returns all services.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Service;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class ServicesDaoImpl extends CoreDaoImpl<Service, Long> implements ServicesDao {

    public ServicesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Service.class);
    }

    @Override
    public List<Service> getFor(Place place) throws SQLException {
        if (place != null) {
            if (place.getServices() != null) {
                // This is a lazy Collections2 view, so the ids are read from it while the IN
                // clause is built.
                final Iterable<Long> serviceIds = Collections2.transform(place.getServices(), new Function<PlaceService, Long>() {
                    @Override
                    public Long apply(PlaceService placeService) {
                        return placeService.getId();
                    }
                });

                return query(queryBuilder()
                        .where()
                        .in("_id", serviceIds)
                        .prepare());
            } else {
                // A place with no service collection yields an empty, modifiable list and runs no
                // query.
                return new LinkedList<>();
            }
        } else {
            // A null place means no filter: every service, one row per _id.
            return query(queryBuilder()
                    .groupBy("_id")
                    .prepare());
        }
    }

}
