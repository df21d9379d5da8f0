/*
 * Turns a JSON object with command, status and message fields into a UserIdentResponse. The
 * message field is parsed as a list of strings through the GsonParser helper.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.remote.messaging.UserIdentResponse;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class UserIdentResponseDeserializer extends GsonParser<UserIdentResponse> {

    @Override
    public UserIdentResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject userJson = json.getAsJsonObject();
            return new UserIdentResponse(
                parseString(userJson.get("command")),
                parseString(userJson.get("status")),
                parseArray(context, userJson.get("message"), String.class)
            );
        }
        else {
            // Any input that is not an object gives a null result instead of an exception, so
            // callers must check for null.
            return null;
        }
    }
}
