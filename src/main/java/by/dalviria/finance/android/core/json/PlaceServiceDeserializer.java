/*
 * Reads a bare JSON number, not an object, as a Service id and wraps it in a PlaceService. A
 * services array of [3, 7] gives two PlaceService values, for ids 3 and 7.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlaceServiceDeserializer extends GsonParser<PlaceService> {

    @Override
    public PlaceService deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        return new PlaceService(new Service(parseLong(json)));
    }
}
