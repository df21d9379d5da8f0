/*
 * Builds a RatesArchive from an object that holds a currency string, a color string and a rates
 * array. The parsed ArchiveRate list is placed into a SparseArray.
 */
package by.dalviria.finance.android.core.json;

import android.util.SparseArray;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.data.dto.ArchiveRate;
import by.dalviria.finance.android.data.dto.RatesArchive;
import by.dalviria.shared.parser.GsonParser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class RatesArchiveDeserializer extends GsonParser<RatesArchive> {

    @Override
    public RatesArchive deserialize(
            final JsonElement json,
            final Type typeOfT,
            final JsonDeserializationContext context
    ) throws JsonParseException {

        if (!json.isJsonObject()) {
            throw new JsonParseException("can't parse as object: " + json);
        }

        final JsonObject object = json.getAsJsonObject();

        // The SparseArray gets exactly one entry, keyed by the resource id R.id.filter_nb_rate. A
        // lookup by that id returns this list, and any other id returns null.
        final SparseArray<List<ArchiveRate>> rates = new SparseArray<>();

        rates.put(
                R.id.filter_nb_rate,
                parseArray(
                        context,
                        object.get("rates"),
                        ArchiveRate.class
                )
        );

        return new RatesArchive(
                parseString(object.get("currency")),
                parseString(object.get("color")),
                rates
        );
    }
}
