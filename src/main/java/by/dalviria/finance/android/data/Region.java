/*
 * A region with an id, a display name and the id of its main city, stored in the regions table.
 * fromJson builds the name from the JSON name, a space and a localized postfix read through the
 * FinanceTutBy singleton, so parsing needs that application instance. The stored name therefore
 * already includes the postfix.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "regions")
public class Region implements JsonParsable<Region>, Serializable {
    /**
     * Plain column, not marked as the id, so ORMLite has no primary key for this table.
     */
    @DatabaseField
    private long mId;

    @DatabaseField
    private String mName;

    @DatabaseField
    private long mMainCityId;

    public Region() {
    }
    public Region(long id, String title, long mainCityId) {
        this.mId = id;
        this.mName = title;
        this.mMainCityId = mainCityId;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public long getMainCityId() {
        return mMainCityId;
    }

    @Override
    public Region fromJson(JSONObject json) throws JSONException {
        // A JSON name "Brest" becomes "Brest " followed by the region_postfix string; missing keys
        // throw JSONException.
        return new Region(
                json.getLong("id"),
                json.getString("name") + " " + FinanceTutBy.getInstance().getString(R.string.region_postfix),
                json.getLong("main_city_id")
        );
    }
}
