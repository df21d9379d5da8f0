/*
 * Turns a map's visible bounds into a SQL query over the clustered rates table.
 */
package by.dalviria.finance.android.ui.fragments.ratesmap;

import by.dalviria.finance.android.db.Sqlable;

import com.google.android.gms.maps.model.LatLngBounds;

public class ViewPortFilter implements Sqlable {
    public static final String TABLE_NAME = "clustered_rates";

    private final LatLngBounds mLatLngBounds;

    public ViewPortFilter(LatLngBounds latLngBounds) {
        mLatLngBounds = latLngBounds;
    }

    @Override
    public String toSql() {
        // All four bounds are strict, so rows lying exactly on an edge are left out; coordinates
        // are concatenated in Java's double text form.
        return ("SELECT * FROM "
                + TABLE_NAME
                + " WHERE latitude < "
                + mLatLngBounds.northeast.latitude
                + " AND latitude > "
                + mLatLngBounds.southwest.latitude
                + " AND longitude > "
                + mLatLngBounds.southwest.longitude
                + " AND longitude < "
                + mLatLngBounds.northeast.longitude
                + ";");
    }

}
