/*
 * Builds a SchemeParameter from one JSON object and returns null, rather than throwing, when the
 * input is not an object. The "values" field is accepted in three shapes: an object, whose entries
 * become a flat item array or named arrays of child items; an array of strings; or a single
 * primitive kept as raw text. Hints come from "hint" as a string map, and the other fields are
 * read with the GsonParser helpers.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SelectMenuItem;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class SchemeParameterDeserializer extends GsonParser<SchemeParameter> {

    @Override
    public SchemeParameter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {
            return null;
        }

        JsonObject obj = json.getAsJsonObject();

        SelectMenuItem[] values = null;
        String valuesString = null;
        // LinkedHashMap keeps the keys in the order the JSON object listed them.
        Map<String, SelectMenuItem[]> mapValues = new LinkedHashMap<String, SelectMenuItem[]>();

        // A missing "values" key becomes JsonNull, so no branch below matches. That leaves values
        // and valuesString null and mapValues empty.
        JsonElement elementValues = obj.has("values") ? obj.get("values") : JsonNull.INSTANCE;
        if (elementValues.isJsonObject()) {
            JsonObject objectValues = elementValues.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> list = objectValues.entrySet();
            // n counts only primitive entries, so it is both the next free slot and the position
            // given to each item. Example: for entries a:"x", b:{…}, c:"y", the flat items fill
            // slots 0 and 1, and slot 2 stays null because the array is sized for all three
            // entries.
            int n = 0;
            for (Map.Entry<String, JsonElement> element : list) {
                if (element.getValue().isJsonPrimitive()) {
                    if (values == null) {
                        // The array is created on the first primitive entry only, so an object
                        // with only nested or null entries leaves values null.
                        values = new SelectMenuItem[list.size()];
                    }

                    values[n] = new SelectMenuItem(element.getKey(), n, element.getValue().getAsString(), null);
                    n++;
                }
                else if (element.getValue().isJsonObject()) {
                    mapValues.put(element.getKey(), getChildValues(element));
                }
                else {
                    // Arrays and JSON nulls under a key still record that key, with a null item
                    // array.
                    mapValues.put(element.getKey(), null);
                }

            }
        }
        else if (elementValues.isJsonArray()) {
            values = getValues(elementValues.getAsJsonArray());
        }
        else if (elementValues.isJsonPrimitive()) {
            valuesString = elementValues.getAsString();
        }

        // is_required counts as true for any positive integer. The eighth argument is always null
        // here.
        return new SchemeParameter(
                parseString(obj.get("key")),
                parseString(obj.get("key_add")),
                parseInt(obj.get("is_required")) > 0,
                parseString(obj.get("title")),
                parseString(obj.get("type")),
                parseString(obj.get("input_type")),
                parseHints(obj.get("hint")),
                null,
                parseString(obj.get("detail")),
                values,
                mapValues,
                parseString(obj.get("parent_key")),
                valuesString
        );
    }

    /**
     * Each primitive element becomes an item whose key and title are the same text, indexed by its
     * array position. A non-primitive element leaves a null slot at its index instead of shifting
     * the items after it.
     */
    private SelectMenuItem[] getValues(JsonArray list) {
        SelectMenuItem[] values = new SelectMenuItem[list.size()];
        for (int n = 0; n < list.size(); n++) {
            JsonElement element = list.get(n);
            if (element.isJsonPrimitive()) {
                String value = element.getAsString();
                values[n] = new SelectMenuItem(value, n, value, null);
            }
        }
        return values;
    }

    /**
     * Object children take their full and short titles from "full_title" and "short_title";
     * primitive children have no short title. n moves only on a match, so the array ends in null
     * slots for children of any other kind.
     */
    private SelectMenuItem[] getChildValues(Map.Entry<String, JsonElement> element) {
        JsonObject objectValues = element.getValue().getAsJsonObject();
        SelectMenuItem[] childValues = new SelectMenuItem[objectValues.entrySet().size()];
        int n = 0;
        for (Map.Entry<String, JsonElement> childElement : objectValues.entrySet()) {
            if (childElement.getValue().isJsonObject()) {
                JsonObject childObjectValues = childElement.getValue().getAsJsonObject();
                childValues[n] = new SelectMenuItem(childElement.getKey(), n,
                        childObjectValues.get("full_title").getAsString(),
                        childObjectValues.get("short_title").getAsString());
                n++;
            }
            else if (childElement.getValue().isJsonPrimitive()) {
                childValues[n] = new SelectMenuItem(childElement.getKey(), n, childElement.getValue().getAsString(), null);
                n++;
            }
        }

        return childValues;
    }

    /**
     * Returns null when hints are missing or not an object; non-primitive hint values are dropped.
     */
    private Map<String, String> parseHints(JsonElement jsonElementHints) {
        if (jsonElementHints != null && jsonElementHints.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> hintsSet = jsonElementHints.getAsJsonObject().entrySet();
            Map<String, String> hints = new HashMap<String, String>(hintsSet.size());
            for (Map.Entry<String, JsonElement> hintElement : hintsSet) {
                if (hintElement.getValue().isJsonPrimitive()) {
                    // getAsString turns numbers and booleans into their text form, so those hints
                    // are kept as strings.
                    hints.put(hintElement.getKey(), hintElement.getValue().getAsString());
                }
            }
            return hints;
        }

        return null;
    }
}
