/*
 * Reads a list of scheme parameters and a map of validation messages from a response that is
 * either an object or a bare array. For an object, "result" is parsed as SchemeParameter elements
 * through the context, so each element goes through the adapter the Gson instance has for that
 * type, and "not_valid" becomes a map from key to message. For an array, the whole element is the
 * parameter list. Any other shape gives a response with both parts null.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;
import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameterResponse;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SchemeParameterResponseDeserializer extends GsonParser<SchemeParameterResponse> {

    @Override
    public SchemeParameterResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<SchemeParameter> schemeParameters = null;
        Map<String, String> notValidParameters = null;

        if (json.isJsonObject()) {

            if (json.getAsJsonObject().get("result") != null) {
                schemeParameters = parseArray(context, json.getAsJsonObject().get("result"), SchemeParameter.class);
            }

            // If not_valid is absent or not an object, the map stays null rather than empty.
            if (json.getAsJsonObject().get("not_valid") != null && json.getAsJsonObject().get("not_valid").isJsonObject()) {
                notValidParameters = new HashMap<String, String>();
                Set<Map.Entry<String, JsonElement>> msgSet = json.getAsJsonObject().get("not_valid").getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> msg : msgSet) {
                    // Each value is converted with parseString, whatever JSON kind it is.
                    notValidParameters.put(msg.getKey(), parseString(msg.getValue()));
                }
            }

        }
        else if (json.isJsonArray()) {
            schemeParameters = parseArray(context, json, SchemeParameter.class);
        }

        return new SchemeParameterResponse(schemeParameters, notValidParameters);
    }
}
