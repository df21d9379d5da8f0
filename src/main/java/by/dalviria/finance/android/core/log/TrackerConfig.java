/*
 * Analytics event names kept as string constants. Each value is a literal, so renaming a constant
 * leaves the event text as it is, while editing a value changes the text that is sent.
 */
package by.dalviria.finance.android.core.log;

/**
 * Contains tracker event categories, actions and labels
 */
public class TrackerConfig {

    // categories
    public static final String CATEGORY_SETTINGS = "options";
    public static final String CATEGORY_CONVERTER = "\u0441onverter";
    public static final String CATEGORY_BEST_RATES = "currency_rates";
    public static final String CATEGORY_CHARTS = "charts";
    /**
     * This starts with the same Cyrillic es escape, so it differs from "city" typed in ASCII.
     */
    public static final String CATEGORY_LOCATION = "\u0441ity";
    public static final String CATEGORY_BANKS_RATES = "currency_rates_in_banks";
    public static final String CATEGORY_BRANCHES_RATES = "currency_rates_in_departments";
    public static final String CATEGORY_BRANCH_DETAILS = "details_department";
    public static final String CATEGORY_BRANCHES_CROSS_RATES = "cross_rates_in_departments";
    /**
     * The Cyrillic es escape appears here too. The value extends the converter category text with
     * a suffix.
     */
    public static final String CATEGORY_BEST_RATES_CONVERTER = "\u0441onverter_best_rates";
    public static final String CATEGORY_RATES_MAP = "map_currency_rates";
    public static final String CATEGORY_PUSH = "push";
    /**
     * This value mixes case ("ATMs"), unlike the other all-lowercase values.
     */
    public static final String CATEGORY_PLACES = "banks_exchangers_ATMs";
    public static final String CATEGORY_CREDIT_REQUEST = "credit_request";

    // actions
    public static final String ACTION_PUSH_ON = "push_on";
    public static final String ACTION_PUSH_OFF = "push_off";
    public static final String ACTION_REFRESH_ON = "refresh_on";
    public static final String ACTION_REFRESH_OFF = "refresh_off";
    public static final String ACTION_VIEW_APPS = "view_apps";
    public static final String ACTION_SWITCH = "switch_mode";
    public static final String ACTION_START_SCREEN = "start_screen";
    public static final String ACTION_CALL = "call";
    public static final String ACTION_COPY = "copy";
    /**
     * Both c letters in this value are the Cyrillic es escape.
     */
    public static final String ACTION_CHANGE_CURRENCY = "\u0441hange_\u0441urrency";
    public static final String ACTION_CHANGE = "change";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_MAKE = "make";
    public static final String ACTION_RATE = "rate";
    /**
     * This value and ACTION_RATE_TYPE share the "pop-up_" prefix with a hyphen.
     */
    public static final String ACTION_BANK = "pop-up_bank";
    public static final String ACTION_EDIT_WIDGET = "edit_widget";
    public static final String ACTION_TAP_ON_PIN = "pin_tap";
    public static final String ACTION_OPEN_MAP = "open_map";
    public static final String ACTION_VIEW_SORT = "view_sort";
    public static final String ACTION_CHANGE_SORT = "change_sort";
    /**
     * The filter actions put the noun first ("filter_open", "filter_use"), while the sort actions
     * put the verb first.
     */
    public static final String ACTION_OPEN_FILTER = "filter_open";
    public static final String ACTION_APPLY_FILTER = "filter_use";
    public static final String ACTION_CHANGE_OPTION = "change_option";
    public static final String ACTION_RATE_TYPE = "pop-up_course";

    // labels
    public static final String LABEL_ADDRESS = "address";
    /**
     * These labels pair with the actions above.
     */
    public static final String LABEL_DIRECT = "direct";
    public static final String LABEL_GO_BANKCHOICE = "go_bankchoice";
    public static final String LABEL_GO_TERMS = "go_terms";
    public static final String LABEL_GO_FINAL = "go_final";

}
