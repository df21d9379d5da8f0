/*
 * Unwraps the exchangeRates array of a response object into a BestRatesResponse. Each element is
 * requested as BestRates, so BestRatesDeserializer handles the entries when registered as in
 * Parsers.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.dto.BestRatesResponse;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BestRatesResponseDeserializer extends GsonParser<BestRatesResponse> {

    @Override
    public BestRatesResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        // Anything but an object fails with JsonParseException. The banks-rates response uses the
        // same exchangeRates key with a different element type.
        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        final BestRatesResponse bestRatesResponse = new BestRatesResponse(
                parseArray(context, object.get("exchangeRates"), BestRates.class));

        return bestRatesResponse;
    }
}
