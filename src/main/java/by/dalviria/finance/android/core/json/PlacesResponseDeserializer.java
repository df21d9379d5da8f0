/*
 * Reads a places reply with three parts. updated holds full place objects parsed as Place, deleted
 * holds plain ids parsed as Long, and timestamp is read as a long.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.dto.PlacesResponse;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlacesResponseDeserializer extends GsonParser<PlacesResponse> {

    @Override
    public PlacesResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // Parsers registers no converter for Long, so the deleted ids get Gson's own number
        // handling.
        return new PlacesResponse(
                parseArray(context, object.get("updated"), Place.class),
                parseArray(context, object.get("deleted"), Long.class),
                parseLong(object.get("timestamp")));
    }
}
