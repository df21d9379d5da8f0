/*
 * Parses a JSON object whose named member is an array, turning each element into an item and
 * appending it to the list the base handler created at construction. An element is parsed by a
 * fresh item itself when that item implements JsonParsable, and otherwise by parseJsonArrayItem,
 * which subclasses can override and which can read the whole object through current. Parse
 * failures are counted on the handler, tolerated up to a limit and then rethrown.
 */
package by.dalviria.finance.android.core.remote.protocol;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special handler for JSON arrays.
 * 
 */
public class JsonArrayResponseHandler<T> extends JsonResponseHandler<ArrayList<T>> {

    public T item;
    public String jsonArrayName;
    /**
     * Set to the whole response object before the loop, so item parsing can also see fields
     * outside the array.
     */
    public JSONObject current;

    public Class<?> itemClass;
    public static final int MAX_JSON_EXCEPTIONS = 5;
    public int jsonExceptionCounter = 0;

    public JsonArrayResponseHandler(Class<?> itemClass, String jsonArrayName) {
        super(ArrayList.class);
        this.itemClass = itemClass;
        this.jsonArrayName = jsonArrayName;
    }

    public T getItem() {
        return item;
    }

    @Override
    protected ArrayList<T> parseJsonObject(JSONObject json) throws IOException, JSONException {
        // isNull is true both when the key is missing and when it holds JSON null, and in either
        // case the list is returned unchanged.
        if (json.isNull(jsonArrayName)) {
            return getResponseObject();
        }
        JSONArray array = null;
        this.current = json;
        array = json.getJSONArray(jsonArrayName);
        for (int i = 0; i < array.length(); i++) {
            // If itemClass cannot be instantiated, item is null and the else branch runs.
            item = (T) newInstanceOf(itemClass);
            JSONObject object = array.getJSONObject(i);
            try {
                if (item instanceof JsonParsable<?>) {
                    JsonParsable<T> jsonParse = (JsonParsable<T>) item;
                    getResponseObject().add(jsonParse.fromJson(object));
                } else {
                    getResponseObject().add(parseJsonArrayItem(object));
                }
            } catch (JSONException e) {
                Logger.e(getClass(), "fromJson");
                Logger.e(e.toString());
                Logger.e(object.toString());
                Logger.e(itemClass.toString());
                Logger.e(jsonArrayName);
                jsonExceptionCounter++;
                // The counter lives on the handler and is not reset here, so with a limit of 5 the
                // sixth failure across all calls is logged and rethrown, while earlier failing
                // elements are skipped.
                if (jsonExceptionCounter > MAX_JSON_EXCEPTIONS) {
                    HelperLocator.getHelper(ErrorLogger.class).logException(e);
                    throw e;
                }
            } catch (Throwable th) {
                HelperLocator.getHelper(ErrorLogger.class).logException(th);
                throw th;
            }
        }
        return getResponseObject();
    }

    protected T parseJsonArrayItem(JSONObject item) throws IOException, JSONException {
        // Returns the blank instance made for this element, so without an override the element's
        // JSON is not read.
        return getItem();
    }

}
