/*
 * Declares storage for the services offered at places: replacing those of given branches, and
 * deleting them by place id.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;

import java.sql.SQLException;
import java.util.List;

public interface PlaceServiceDao extends CoreDao<PlaceService, Long> {

    void update(List<Place> branches) throws SQLException;

    void deleteForPlaces(List<Long> placeIds) throws SQLException;
}
