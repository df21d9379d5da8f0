/*
 * Unwraps the exchangeRates array of a response object into a BanksRatesResponse. Each element is
 * requested as BanksRatesDTO, so BanksRatesDTODeserializer, with its nested bank and rates
 * handling, does the per-entry work.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.dto.BanksRatesDTO;
import by.dalviria.finance.android.data.dto.BanksRatesResponse;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BanksRatesResponseDeserializer extends GsonParser<BanksRatesResponse> {

    @Override
    public BanksRatesResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        // Non-object input fails with JsonParseException rather than producing an empty response.
        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        final BanksRatesResponse banksRatesResponse = new BanksRatesResponse(
                parseArray(context, object.get("exchangeRates"), BanksRatesDTO.class));

        return banksRatesResponse;
    }
}
