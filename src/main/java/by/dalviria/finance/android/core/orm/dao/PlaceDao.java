/*
 * Declares place storage: replacing the branches of given banks in a city, bulk saving, deleting
 * places and their linked rows by id, and lookup by id.
 */
package by.dalviria.finance.android.core.orm.dao;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;

import java.sql.SQLException;
import java.util.List;

public interface PlaceDao extends CoreDao<Place, Long> {
    void updateBranches(City city, List<Bank> banks, List<Place> places) throws SQLException;

    void update(City city, PlaceType type, List<Place> branches) throws SQLException;

    void delete(List<Long> placeIds) throws SQLException;

    Place getById(long id) throws SQLException;
}
