/*
 * A city with an id, a name, a region id and a location, stored in the cities table with the
 * caller-supplied id as primary key. The location is a foreign GeoPoint that ORMLite creates and
 * refreshes together with the city. fromJson reads the location from a nested "coords" object.
 * equals compares id, region id and name but not location, and hashCode uses the id alone.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.orm.entities.GeoPoint;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "cities")
public class City implements JsonParsable<City>, Serializable {
    /**
     * Not generated: the value comes from JSON or a constructor, and the no-argument constructor
     * leaves it 0.
     */
    @DatabaseField(id = true)
    private long mId;

    @DatabaseField
    private String mName;

    @DatabaseField
    private long mRegionId;

    /**
     * foreignAutoCreate makes saving a City also insert its GeoPoint when that point has no id
     * yet.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private GeoPoint mLocation;


    public City() {
    }

    /**
     * Leaves name null and region id 0, so this object equals another City only if that one also
     * has a null name and region 0.
     */
    public City(long id) {
        this.mId = id;
    }

    public City(long id, String name, long regionId, GeoPoint location) {
        this.mId = id;
        this.mName = name;
        this.mRegionId = regionId;
        this.mLocation = location;
    }

    public long getId() {
        return mId;
    }

    @Override
    public City fromJson(JSONObject json) throws JSONException {
        // Read first, so a missing "coords" object throws before any other field is parsed.
        JSONObject coords = json.getJSONObject("coords");
        return new City(
                json.getLong("id"),
                json.getString("name"),
                json.getLong("region_id"),
                new GeoPoint(
                        coords.getDouble("lat"),
                        coords.getDouble("lon")
                )
        );
    }

    public String getName() {
        return mName;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public GeoPoint getLocation() {
        return mLocation;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because cities that are equal always share mId.
        return Long.valueOf(mId).hashCode();
    }

    @Override
    public String toString() {
        // Joined without separators, so id 15800, name "Минск" and region 5 give "15800Минск5"
        // followed by the location's text.
        return Long.toString(mId) + mName + mRegionId + mLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof City) {
            City other = (City) o;
            return mId == other.mId && mRegionId == other.mRegionId
                    && (mName == null ? other.mName == null : mName.equals(other.mName));
        }

        // For null or any non-City, Object.equals compares identity and returns false.
        return super.equals(o);
    }
}
