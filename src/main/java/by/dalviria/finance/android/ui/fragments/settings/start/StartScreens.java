/*
 * Lists the screens the app can open on. Each constant carries a stored key, a string resource for
 * its menu title and a label for analytics. The key is what the config saves and reads back, and
 * findByKey maps it back to a constant. Because keys do not follow the constant names, renaming a
 * constant is harmless, but changing a key breaks the match with values that were already saved.
 */
package by.dalviria.finance.android.ui.fragments.settings.start;

import by.dalviria.finance.android.R;
import by.dalviria.shared.util.ObjectUtils;
import by.dalviria.shared.util.CollectionUtils;

import java.util.Arrays;

public enum StartScreens {
    BEST_RATES("best_rates", R.string.menu_best_rates, "currency_rates"),
    CHARTS("charts", R.string.menu_currencies_charts, "charts"),
    RATES_MAP("rates_map", R.string.menu_rates_map, "map_currency_rates"),
    CONVERTER("converter", R.string.menu_converter, "\u0441onverter"),
    BEST_CROSS_RATES("conversion_rates", R.string.menu_conversion_rates, "cross_rates"),
    PLACES("places", R.string.menu_places, "banks_exchangers_ATMs");

    private final String mKey;
    private final int mTitle;
    private final String mTrackingLabel;

    /**
     * The title is a string resource id, not text, so callers resolve it through a TextView or a
     * Context.
     */
    StartScreens(String key, int title, String trackingLabel) {
        mKey = key;
        mTitle = title;
        mTrackingLabel = trackingLabel;
    }

    public String getKey() {
        return mKey;
    }

    public int getTitle() {
        return mTitle;
    }

    public String getTrackingLabel() {
        return mTrackingLabel;
    }

    /**
     * This does a linear scan in declaration order and returns the first constant whose key
     * matches. If no key matches it returns null instead of throwing.
     */
    public static StartScreens findByKey(String key) {
        return CollectionUtils.findFirst(Arrays.asList(StartScreens.values()), item -> ObjectUtils.areEqual(item.mKey, key))
                .orElse(null);
    }
}
