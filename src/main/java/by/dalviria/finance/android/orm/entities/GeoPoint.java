package by.dalviria.finance.android.orm.entities;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Database Object
 * Represents geo point coordinates on the world map
 * And if valid should relate to some place
 **/
@DatabaseTable(tableName = "geo_points")
public class GeoPoint implements Serializable {

    //Database Columns
    @DatabaseField(columnName = Fields.ID, allowGeneratedIdInsert = true, generatedId = true)
    private Long mId;
    @DatabaseField(columnName = Fields.LATITUDE)
    private double mLatitude;
    @DatabaseField(columnName = Fields.LATITUDE_SINUS)//Precalculated sine of half the latitude
    private double mLatitudeSinus;
    @DatabaseField(columnName = Fields.LATITUDE_COSINUS)//Precalculated cosine of half the latitude
    private double mLatitudeCosinus;

    @DatabaseField(columnName = Fields.LONGITUDE)
    private double mLongitude;
    @DatabaseField(columnName = Fields.LONGITUDE_SINUS)//Precalculated sine of half the longitude
    private double mLongitudeSinus;
    @DatabaseField(columnName = Fields.LONGITUDE_COSINUS)//Precalculated cosine of half the longitude
    private double mLongitudeCosinus;

    /**
     * Indexed for lookups by place. Without auto-refresh, only the place's id is filled in on
     * load.
     */
    @DatabaseField(columnName = Fields.PLACE, foreign = true, index = true)
    private Place mPlace;

    //Required by ORMLite
    public GeoPoint() {

    }

    //Constructors
    public GeoPoint(final double latitude, final double longitude) {

        mLatitude = latitude;
        // Halves the angle before converting to radians. For example, latitude 60 gives 30°, so
        // the sine is 0.5 and the cosine is about 0.866.
        double sinusCosinusArgument = latitude / 2;//Just use for precalculate sinus & cosinus
        mLatitudeSinus = Math.sin(Math.toRadians(sinusCosinusArgument));
        mLatitudeCosinus = Math.cos(Math.toRadians(sinusCosinusArgument));

        mLongitude = longitude;
        // Longitude 0 gives sine 0 and cosine 1.
        sinusCosinusArgument = longitude / 2;//Just use for precalculate sinus & cosinus
        mLongitudeSinus = Math.sin(Math.toRadians(sinusCosinusArgument));
        mLongitudeCosinus = Math.cos(Math.toRadians(sinusCosinusArgument));
    }

    public GeoPoint(double latitude, double longitude, Place place) {
        this(latitude, longitude);
        this.mPlace = place;
    }

    /**
     * The id is assigned after delegating. allowGeneratedIdInsert lets ORMLite insert this
     * caller-supplied id.
     */
    public GeoPoint(final long id, final double latitude, final double longitude, final Place place) {
        this(latitude, longitude);

        mId = id;
        this.mPlace = place;
    }

    //Getters
    /**
     * @return Latitude in degrees
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * @return Longitude in degrees
     */
    public double getLongitude() {
        return mLongitude;
    }

    //Other
    public void setPlace(Place place) {
        mPlace = place;
    }

    /**
     * Returns only the coordinates. The place is not included.
     */
    public LatLng toLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }
}
