package by.dalviria.shared.parser;

import com.google.c.j;
import com.google.c.k;
import com.google.c.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Base deserializer. Missing or non-matching values give defaults: 0, false or null.
 */
@SuppressWarnings("WeakerAccess")
public abstract class GsonParser<Data> implements k<Data> {

    /**
     * The key used for the localized value when no locale is given.
     */
    private static final String DEFAULT_LOCALE = "rus";

    protected int parseInt(l json) {
        if (json != null && json.k()) return json.g();
        else return 0;
    }

    protected long parseLong(l json) {
        if (json != null && json.k()) return json.f();
        else return 0;
    }

    protected float parseFloat(l json) {
        if (json != null && json.k()) return json.e();
        else return 0;
    }

    protected double parseDouble(l json) {
        if (json != null && json.k()) return json.d();
        else return 0;
    }

    protected boolean parseBoolean(l json) {
        if (json != null && json.k()) return json.h();
        else return false;
    }

    protected String parseLocalizedString(l json) {
        return parseLocalizedString(json , DEFAULT_LOCALE);
    }
    protected String parseString(l json) { return json != null && json.k() ? json.c() : null; }

    private String parseLocalizedString(l json, String locale) {
        String value = null;
        // When j() holds, the value is read under the locale key. Otherwise a plain value is taken
        // as is, and anything else gives null.
        if (json != null && json.j()) {
            l s = json.m().a(locale);
            if (s != null && s.k()) value = s.c();
        } else if (json != null && json.k()){
            value = json.c();
        }

        return value;
    }
    protected <Item> List<Item> parseArray(j context,
                                           l arrayJson,
                                           Class<Item> itemClas
    ) {
        List<Item> out = new ArrayList<Item>();

        // Null input, or input where l() holds, returns null rather than an empty list.
        if (arrayJson != null && (!arrayJson.l())) {
            if (arrayJson.i()) {
                for (l element : arrayJson.n()) {
                    out.add(
                            context.a(element, itemClas)
                    );
                }
            } else if (arrayJson.j()){
                out.add(
                           context.a(arrayJson, itemClas)
                );
            } else throw new IllegalStateException("Can't parse element to list of " + itemClas.toString());
        } else {
            out = null;
        }

        return out;
    }

}
