/*
 * Flattens one rate object into a BanksRates. The bank is built inline from the nested bank's
 * bank_id and name rather than through the Gson context.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class BanksRatesDeserializer extends GsonParser<BanksRates> {

    @Override
    public BanksRates deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {

            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // Argument order is a null first value, the national currency, the bank, buy, sell, the
        // update time, the isOpened flag and a City from its no-argument constructor. updateTime
        // goes through TimeUtils.secondsToMillis before becoming a Date. Here isOpened sits at the
        // top level, unlike in BanksRatesDTODeserializer.
        final BanksRates rate = new BanksRates(
                null,
                new Currency(parseString(object.get("nationalCurrencyId"))),
                new Bank(parseInt(object.get("bank").getAsJsonObject().get("bank_id")), parseString(object.get("bank").getAsJsonObject().get("name"))),
                parseDouble(object.get("buy")),
                parseDouble(object.get("sell")),
                new Date(TimeUtils.secondsToMillis(parseLong(object.get("updateTime")))),
                parseInt(object.get("isOpened")),
                new City());
        return rate;
    }
}
