/*
 * Declares service storage with one lookup of the services for a place, or of all services.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Service;

import java.sql.SQLException;
import java.util.List;

public interface ServicesDao extends CoreDao<Service, Long> {
    List<Service> getFor(Place places) throws SQLException;
}
