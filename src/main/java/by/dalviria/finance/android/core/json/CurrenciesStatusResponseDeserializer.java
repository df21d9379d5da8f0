/*
 * Wraps the statuses array of a response object in a CurrenciesStatusResponse, requesting each
 * element as CurrenciesStatus. Input that is not an object returns null, so the caller gets no
 * response object at all rather than an empty list.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.response.CurrenciesStatusResponse;
import by.dalviria.finance.android.orm.entities.CurrenciesStatus;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class CurrenciesStatusResponseDeserializer extends GsonParser<CurrenciesStatusResponse> {

    @Override
    public CurrenciesStatusResponse deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context
    ) throws JsonParseException {

        if (!json.isJsonObject()) {
            return null;
        }

        return new CurrenciesStatusResponse(
                parseArray(context, json.getAsJsonObject().get("statuses"), CurrenciesStatus.class)
        );
    }
}
