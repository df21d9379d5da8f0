/*
 * Builds a BanksRatesDTO from an object that holds a nested bank and a rates array. The bank is
 * passed back through the Gson context, so BankDeserializer handles it when registered as in
 * Parsers. Each rates element is requested as RateDTO.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.data.dto.BanksRatesDTO;
import by.dalviria.finance.android.data.dto.RateDTO;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class BanksRatesDTODeserializer extends GsonParser<BanksRatesDTO> {

    @Override
    public BanksRatesDTO deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {

            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        final JsonElement bankJson = object.get("bank");
        final Bank bank = context.deserialize(bankJson, Bank.class);
        // isOpened is read from inside the bank object, not from the top level, so it must sit
        // next to bank_id and name.
        final int isOpened = parseInt(bankJson.getAsJsonObject().get("isOpened"));
        final List<RateDTO> rates = parseArray(context, object.get("rates"), RateDTO.class);

        return new BanksRatesDTO(
                bank,
                isOpened,
                rates);
    }
}
