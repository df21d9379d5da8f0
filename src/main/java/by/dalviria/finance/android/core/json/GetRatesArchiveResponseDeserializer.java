/*
 * Reads the archiveRates array of a response into a GetRatesArchiveResponse, requesting each
 * element as RatesArchive.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.dto.GetRatesArchiveResponse;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetRatesArchiveResponseDeserializer extends GsonParser<GetRatesArchiveResponse> {

    @Override
    public GetRatesArchiveResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        // In this case the input is not an object, and it yields a response with an empty list
        // instead of an exception or null.
        if (!json.isJsonObject()) {
            return new GetRatesArchiveResponse(new ArrayList<>());
        }

        final JsonObject object = json.getAsJsonObject();

        return new GetRatesArchiveResponse(
                parseArray(context, object.get("archiveRates"), RatesArchive.class)
        );
    }
}
