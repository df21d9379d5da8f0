/*
 * Wraps another SQL-producing filter and narrows its rows to a map viewport, grouping them into
 * square grid cells whose side is a cluster size in degrees. Instances never change: each with
 * method returns a copy with one part replaced. The places map builds one per query from the
 * current filter, visible bounds and zoom-derived cluster size, and the cache controller runs the
 * SQL from toSql.
 */
package by.dalviria.finance.android.ui.fragments.places.map;

import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.ui.fragments.ratesmap.Cachable;

import com.google.common.base.Function;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapFilterWrapper <WrappedFilter extends Sqlable> implements Sqlable, Cachable {
    private final WrappedFilter mWrappedFilter;
    private final LatLngBounds mLatLngBounds;
    private final double mClusterSize;

    public static final float BASE_CLUSTER_SIZE = 0.0005f;
    public static final int BASE_ZOOM_LEVEL = 17;

    public MapFilterWrapper(WrappedFilter wrappedFilter, LatLngBounds in, double cluster) {
        mWrappedFilter = wrappedFilter;
        mLatLngBounds = in;
        mClusterSize = cluster;
    }

    public WrappedFilter getWrappedFilter() {
        return mWrappedFilter;
    }

    public MapFilterWrapper <WrappedFilter> withTransformedWrapped(Function <WrappedFilter, WrappedFilter> transform) {
        return new MapFilterWrapper <>(transform.apply(mWrappedFilter), mLatLngBounds, mClusterSize);
    }

    public MapFilterWrapper <WrappedFilter> withViewPort(LatLngBounds latLngBounds) {
        return new MapFilterWrapper <>(mWrappedFilter, latLngBounds, mClusterSize);
    }

    public MapFilterWrapper <WrappedFilter> withCusterSize(double clusterSize) {
        return new MapFilterWrapper <>(mWrappedFilter, mLatLngBounds, clusterSize);
    }

    // Places inside the viewport, grouped into grid cells of mClusterSize degrees
    @Override
    public String toSql() {
        // Cell indexes come from casting coordinate divided by cell size to INT. For example,
        // longitude 27.5601 at size 0.0005 gives 55120.2, which becomes 55120. The map fragment
        // recomputes these same indexes when it zooms into a cluster.
        return " SELECT *, CAST(longitude / " + mClusterSize + " AS INT) AS " + "cluster_x" +
                ", CAST(" + "latitude" + " / " + mClusterSize + " AS INT) AS " + "cluster_y" +
                ",  COUNT(DISTINCT " + "_id" + ") AS " + "cluster_size" +
                " FROM (" + mWrappedFilter.toSql() + ") WHERE " +

                "latitude" + " < " + mLatLngBounds.northeast.latitude + " AND " +
                "latitude" + " > " + mLatLngBounds.southwest.latitude + " AND " +

                "longitude" + " > " + mLatLngBounds.southwest.longitude + " AND " +
                "longitude" + " < " + mLatLngBounds.northeast.longitude + " GROUP BY " +
                (mClusterSize > getClusterSize(19f) ? "cluster_x, cluster_y" : "_id");
    }

    /**
     * Doubles for every zoom level below 17 and halves for every level above it: zoom 17 gives
     * 0.0005, 15 gives 0.002 and 19 gives 0.000125. The zoom is truncated first, so 16.7 counts as
     * 16 and gives 0.001.
     */
    public static double getClusterSize(float zoomLevel) {
        return Math.pow(2, BASE_ZOOM_LEVEL - (int) zoomLevel) * BASE_CLUSTER_SIZE;
    }

    @Override
    public String cacheKey() {
        // When the wrapped filter is Cachable, its key is used alone, so viewport and cluster size
        // do not change the key. Otherwise this class's inherited toString is used.
        if (mWrappedFilter instanceof Cachable) {
            return ((Cachable) mWrappedFilter).cacheKey();
        }
        return toString();
    }
}
