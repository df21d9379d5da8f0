/*
 * Turns a credit-application reply into a CreditApplicationResponse. The reply holds either a list
 * of results with a total status, or a map of field names to strings. Whether the not_valid key is
 * present decides which of the two is filled, and the other part is left null.
 */
package by.dalviria.finance.android.core.json;

import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResponse;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationResult;
import by.dalviria.finance.android.ui.fragments.credit.application.data.CreditApplicationStatus;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CreditApplicationResponseDeserializer extends GsonParser<CreditApplicationResponse> {

    @Override
    public CreditApplicationResponse deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context
    ) throws JsonParseException {

        // Non-object input returns null rather than throwing, so callers must handle a null
        // response.
        if (!json.isJsonObject()) {
            return null;
        }

        final JsonObject object = json.getAsJsonObject();

        List<CreditApplicationResult> result = null;
        CreditApplicationStatus totalStatus = null;
        final Map<String, String> invalidFields;

        // JsonObject.get returns null only when the key is absent. A not_valid key holding JSON
        // null is a JsonNull, which fails the object test below and falls to the last branch.
        if (json.getAsJsonObject().get(Keys.NOT_VALID_FIELDS) == null) {

            // Each element of the result array is requested as CreditApplicationResult.
            result = parseArray(
                    context,
                    json.getAsJsonObject().get(Keys.RESULT),
                    CreditApplicationResult.class
            );

            totalStatus = CreditApplicationStatus.byCode(parseString(
                    object.get(Keys.TOTAL_STATUS)
            ));

            invalidFields = null;
        }
        else if (json.getAsJsonObject().get(Keys.NOT_VALID_FIELDS).isJsonObject()) {

            invalidFields = new HashMap<>();

            final Set<Map.Entry<String, JsonElement>> fields =
                    json.getAsJsonObject().get(Keys.NOT_VALID_FIELDS).getAsJsonObject().entrySet();

            // Each value is stored as a string under its field name, so {"phone":"bad"} gives
            // phone -> bad. In this branch result and totalStatus stay null.
            for (final Map.Entry<String, JsonElement> entry : fields) {

                invalidFields.put(
                        entry.getKey(),
                        parseString(entry.getValue())
                );
            }
        }
        else {

            // When not_valid is present but is not an object, for example an array or null, all
            // three parts of the response are null.
            invalidFields = null;
        }

        return new CreditApplicationResponse(
                result,
                totalStatus,
                invalidFields
        );
    }
}
