/*
 * Reads one rate object into a RateDTO that holds buy and sell as doubles, the source and national
 * currencies, and an update time.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.dto.RateDTO;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class RateDTODeserializer extends GsonParser<RateDTO> {

    @Override
    public RateDTO deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {

            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // Constructor order is buy, sell, fromCurrency, nationalCurrencyId, updateTime. updateTime
        // goes through TimeUtils.secondsToMillis before the Date is built.
        // BanksRatesDTODeserializer requests each element of its rates array as this type.
        final RateDTO rate = new RateDTO(
                parseDouble(object.get("buy")),
                parseDouble(object.get("sell")),
                new Currency(parseString(object.get("fromCurrency"))),
                new Currency(parseString(object.get("nationalCurrencyId"))),
                new Date(TimeUtils.secondsToMillis(parseLong( object.get("updateTime")))));
        return rate;
    }
}
