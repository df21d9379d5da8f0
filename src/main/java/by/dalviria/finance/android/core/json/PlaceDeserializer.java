/*
 * Builds a Place from a branch object. Ids become Bank, City and Place references, two strings map
 * to PlaceType and BranchType, lat and lon form a GeoPoint, and the schedule and services arrays
 * become lists.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.places.BranchType;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlaceDeserializer extends GsonParser<Place> {

    @Override
    public Place deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // branche_id is read twice: once as this Place's id, and once for a separate Place built
        // from the id alone, which is passed to the GeoPoint. For example, branche_id 42 gives
        // Place 42 and a GeoPoint linked to a Place 42. A schedule or services result that
        // parseArray gives as null is replaced with an empty ArrayList through Maybe. Each
        // services element is a bare number, handled by PlaceServiceDeserializer.
        return new Place(
                parseLong(object.get("branche_id")),
                new Bank(parseInt(object.get("bank_id"))),
                parseString(object.get("name")),
                new City(parseInt(object.get("city_id"))),
                parseString(object.get("address")),
                parseString(object.get("phone")),
                PlaceType.fromString(parseString(object.get("placeType"))),
                new GeoPoint(parseDouble(object.get("lat")), parseDouble(object.get("lon")), new Place(parseLong(object.get("branche_id")))),
                BranchType.fromString(parseString(object.get("branche_type"))),
                Maybe.ofNullable(parseArray(context, object.get("schedule"), Schedule.class)).orElse(new ArrayList<>()),
                Maybe.ofNullable(parseArray(context, object.get("services"), PlaceService.class)).orElse(new ArrayList<>())
        );
    }
}
