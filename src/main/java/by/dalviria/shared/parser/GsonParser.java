/*
 * Base for Gson deserializers that gives subclasses lenient field readers. The numeric readers
 * return 0 when a value is missing, JSON null, not a primitive or unparseable; parseBoolean
 * returns false in those cases and parseString returns null, so absent fields read as defaults
 * instead of throwing. parseLocalizedString accepts either a plain value or an object keyed by
 * locale. parseArray turns an array, or a single object, into a list through the deserialization
 * context, so adapters registered for the item class apply.
 */
package by.dalviria.shared.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class GsonParser<Data> implements JsonDeserializer<Data> {

    /**
     * This is the key read from locale objects by the one-argument parseLocalizedString.
     */
    private static final String DEFAULT_LOCALE = "rus";

    protected int parseInt(JsonElement json) {
        if (json != null && json.isJsonPrimitive()) {
            // Gson parses string primitives too: "12" gives 12, 12.7 is truncated to 12, and "abc"
            // throws NumberFormatException, which becomes 0.
            try { return json.getAsInt(); } catch (NumberFormatException e) { return 0; }
        }
        else return 0;
    }

    protected long parseLong(JsonElement json) {
        if (json != null && json.isJsonPrimitive()) {
            try { return json.getAsLong(); } catch (NumberFormatException e) { return 0; }
        }
        else return 0;
    }

    protected float parseFloat(JsonElement json) {
        if (json != null && json.isJsonPrimitive()) {
            try { return json.getAsFloat(); } catch (NumberFormatException e) { return 0; }
        }
        else return 0;
    }

    protected double parseDouble(JsonElement json) {
        if (json != null && json.isJsonPrimitive()) {
            try { return json.getAsDouble(); } catch (NumberFormatException e) { return 0; }
        }
        else return 0;
    }

    protected boolean parseBoolean(JsonElement json) {
        // No catch is needed here: a non-boolean primitive is read through Boolean.parseBoolean,
        // so "yes" or 1 gives false.
        if (json != null && json.isJsonPrimitive()) return json.getAsBoolean();
        else return false;
    }

    protected String parseLocalizedString(JsonElement json) {
        return parseLocalizedString(json , DEFAULT_LOCALE);
    }
    /**
     * Numbers come back in string form, for example 5 gives "5"; objects, arrays and JSON null
     * give null.
     */
    protected String parseString(JsonElement json) { return json != null && json.isJsonPrimitive() ? json.getAsString() : null; }

    private String parseLocalizedString(JsonElement json, String locale) {
        String value = null;
        // When isJsonObject() holds, the value is read under the locale key. Otherwise a plain value is taken
        // as is, and anything else gives null.
        if (json != null && json.isJsonObject()) {
            JsonElement s = json.getAsJsonObject().get(locale);
            // For example, an object whose locale key maps to "x" gives "x"; a missing key, or a
            // key holding an object, gives null.
            if (s != null && s.isJsonPrimitive()) value = s.getAsString();
        } else if (json != null && json.isJsonPrimitive()){
            value = json.getAsString();
        }

        return value;
    }
    /**
     * A primitive such as a string or number throws IllegalStateException, while an array gives
     * one item per element in order.
     */
    protected <Item> List<Item> parseArray(JsonDeserializationContext context,
                                           JsonElement arrayJson,
                                           Class<Item> itemClas
    ) {
        List<Item> out = new ArrayList<Item>();

        // Null input, or input where isJsonNull() holds, returns null rather than an empty list.
        if (arrayJson != null && (!arrayJson.isJsonNull())) {
            if (arrayJson.isJsonArray()) {
                for (JsonElement element : arrayJson.getAsJsonArray()) {
                    out.add(
                            context.deserialize(element, itemClas)
                    );
                }
            } else if (arrayJson.isJsonObject()){
                // A lone object becomes a one-element list, so a field that may hold either one
                // item or an array reads the same way.
                out.add(
                           context.deserialize(arrayJson, itemClas)
                );
            } else throw new IllegalStateException("Can't parse element to list of " + itemClas.toString());
        } else {
            out = null;
        }

        return out;
    }

}
