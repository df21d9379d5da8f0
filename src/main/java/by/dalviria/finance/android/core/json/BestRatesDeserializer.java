/*
 * Reads one best-rates object into BestRates. Currency codes become Currency objects, the six
 * numeric fields become doubles and the two date strings become Dates.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.parser.GsonParser;
import by.dalviria.shared.util.DateUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class BestRatesDeserializer extends GsonParser<BestRates> {

    @Override
    public BestRates deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {

            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // The first Currency comes from currencyCode and the second from nationalCurrencyId. A
        // nb_date or bcse_date that DateUtils.parseDate cannot read as yyyy-MM-dd becomes new
        // Date(0L), the epoch, so one bad date does not fail the object. The City comes from its
        // no-argument constructor, since no city key is read.
        final BestRates rate = new BestRates(
                new Currency(parseString(object.get("currencyCode"))),
                new Currency(parseString(object.get("nationalCurrencyId"))),
                parseDouble(object.get("buy")),
                parseDouble(object.get("sell")),
                parseDouble(object.get("nb")),
                parseDouble(object.get("nb_diff")),
                DateUtils.parseDate("yyyy-MM-dd", parseString(object.get("nb_date"))).orElse(new Date(0L)),
                parseDouble(object.get("bcse_rate")),
                parseDouble(object.get("bcse_diff")),
                DateUtils.parseDate("yyyy-MM-dd", parseString(object.get("bcse_date"))).orElse(new Date(0L)),
                new City());
        return rate;
    }
}
