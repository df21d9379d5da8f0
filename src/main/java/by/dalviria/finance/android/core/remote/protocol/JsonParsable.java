package by.dalviria.finance.android.core.remote.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For implementing items, the object returned by fromJson is the one stored.
 */
public interface JsonParsable<T> {
    /**
     * Get item object from JSON DSL.
     * 
     * @param object
     *            - JSON DSL
     * @return T object
     */
    T fromJson(JSONObject object) throws JSONException;

}
