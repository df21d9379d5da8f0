/*
 * Maps one result object to a CreditApplicationResult built from bank_title, description and
 * is_success. Input that is not an object returns null.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResult;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class CreditApplicationResultDeserializer extends GsonParser<CreditApplicationResult> {

    @Override
    public CreditApplicationResult deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context
    ) throws JsonParseException {

        if (!json.isJsonObject()) {
            return null;
        }

        final JsonObject object = json.getAsJsonObject();

        // is_success is an integer flag: 1 gives true, and any other value, such as 0 or 2, gives
        // false.
        return new CreditApplicationResult(
                parseString(object.get(Keys.BANK_TITLE)),
                parseString(object.get(Keys.DESCRIPTION)),
                parseInt(object.get(Keys.IS_SUCCESS)) == 1
        );
    }
}
