/*
 * Loads a full Place for each row by its _id through the place DAO. The DAO is fetched once in the
 * constructor, and that lookup may throw SQLException, so construction itself can fail.
 */
package by.dalviria.finance.android.db.extractors;

import android.database.Cursor;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.orm.dao.PlaceDao;
import by.dalviria.finance.android.orm.entities.Place;

import java.sql.SQLException;

public class PlaceExtractor extends BaseExtractor<Place> {

    private PlaceDao mPlaceDao;

    public PlaceExtractor(final DatabaseHelper helper) throws SQLException {
        mPlaceDao = helper.getPlaceDao();
    }

    @Override
    public Place extract(final Cursor cursor) throws SQLException {
        return mPlaceDao.getById(
                cursor.getLong(cursor.getColumnIndex("_id"))
        );
    }
}
