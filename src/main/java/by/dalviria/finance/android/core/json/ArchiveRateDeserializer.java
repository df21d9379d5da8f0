/*
 * Turns one JSON object holding a date in epoch seconds and a rate into an ArchiveRate, and
 * rejects anything that is not an object.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ArchiveRateDeserializer extends GsonParser<ArchiveRate> {

    @Override
    public ArchiveRate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        JsonObject object = json.getAsJsonObject();

        // The date arrives in seconds but Date takes milliseconds, so 1500000000 becomes
        // 1500000000000 ms. The rate is read as a float.
        return new ArchiveRate(
                new Date(TimeUnit.SECONDS.toMillis(parseLong(object.get("date")))),
                parseFloat(object.get("rate"))
        );
    }
}
