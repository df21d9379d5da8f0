package by.dalviria.finance.android.ui.fragments.edit;

import android.text.TextUtils;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.analytics.Tracker;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.HelperLocator;

import java.sql.SQLException;
import java.util.List;

class CurrenciesUtils {
    /**
     * Writes the changes, then logs one tracking event whose label is the modified codes joined by
     * commas. For example, USD and EUR give "USD,EUR". A failed write is thrown on as a
     * RuntimeException, and no event is logged.
     */
    public static void updateCurrencies(DatabaseHelper helper, List<Currency> all, List<Currency> modified, String tracker_category, int visibilityMask, int orderOffset, boolean initVisibility){
        try {
            helper.updateCurrencies(all, modified, visibilityMask, orderOffset, initVisibility);
            String buffer = "";
            for(final Currency currency : modified ){
                if(!TextUtils.isEmpty(buffer)){
                    buffer += ",";
                }
                buffer += currency.getCode();
            }
            HelperLocator.getHelper(Tracker.class).trackEvent(Maybe.<String>empty(),
                    new TrackingEvent(tracker_category, "\u0441hange_\u0441urrency", buffer));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
