/*
 * Builds a CurrenciesStatus from an object's integer id and string name, and returns null for
 * input that is not an object. CurrenciesStatusResponseDeserializer requests each of its statuses
 * elements as this type.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class CurrenciesStatusDeserializer extends GsonParser<CurrenciesStatus> {

    @Override
    public CurrenciesStatus deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context
    ) throws JsonParseException {

        if (!json.isJsonObject()) {
            return null;
        }

        return new CurrenciesStatus(
                parseInt(json.getAsJsonObject().get("id")),
                parseString(json.getAsJsonObject().get("name"))
        );
    }
}
