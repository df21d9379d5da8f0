/*
 * Writes a GetRatesArchiveRequest as {"currency": id, "dates": [{"from": s, "to": s}, ...]}. There
 * is one range object per date pair, in the order getDates yields them, and times are in epoch
 * seconds.
 */
package by.dalviria.finance.android.core.json;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.data.dto.GetRatesArchiveRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GetRatesArchiveRequestSerializer implements JsonSerializer<GetRatesArchiveRequest> {

    public GetRatesArchiveRequestSerializer() {
    }

    @Override
    public JsonElement serialize(GetRatesArchiveRequest src, Type typeOfSrc, JsonSerializationContext context) {

        final JsonObject object = new JsonObject();

        object.addProperty("currency", src.getCurrency().getId());

        final JsonArray arr = new JsonArray();

        // An empty date list still writes an empty dates array.
        for (final Pair<Date, Date> date : src.getDates()) {

            final JsonObject dateWrapper = new JsonObject();

            // Pair.first is the range start and Pair.second is its end. Converting milliseconds to
            // seconds truncates, so 1500000000999 ms is sent as 1500000000.
            dateWrapper.addProperty(
                    "from",
                    TimeUnit.MILLISECONDS.toSeconds(date.first.getTime())
            );

            dateWrapper.addProperty(
                    "to",
                    TimeUnit.MILLISECONDS.toSeconds(date.second.getTime())
            );

            arr.add(dateWrapper);
        }

        object.add("dates", arr);

        return object;
    }
}
