/*
 * Maps a JSON object holding bank_id and name onto a Bank. Input that is not an object raises
 * JsonParseException instead of yielding null.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BankDeserializer extends GsonParser<Bank> {


    @Override
    public Bank deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        if (!json.isJsonObject()) {

            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // BanksRatesDTODeserializer reaches this through the Gson context for its nested bank
        // object, so both keys are read from that nested object.
        return new Bank(
                parseInt(object.get("bank_id")),
                parseString(object.get("name")));
    }
}
