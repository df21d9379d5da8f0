package by.dalviria.finance.android.core.remote.protocol;

/**
 * Class which contains constants for marking Json values.
 * 
 */
public final class JsonArgs {
    /**
     * Api version.
     */
    public static final String API_VERSION       = "api-version";

    // ---- REQUEST KEY ARGS
    /** authorization key. */
    public static final String KEY_AUTH          = "auth_key";
    /** time stamp key. */
    public static final String KEY_TS            = "ts";

    /** country key. */
    public static final String KEY_COUNTRY       = "country";
    /** update time key. */
    public static final String KEY_UPDATE_TIME   = "timestamp";

    // --------

    /** exchanger value. */
    public static final String VALUE_EXCHANGER   = "exchanger";
    /** ATM value. */
    public static final String VALUE_ATM         = "atm";
    /** bank value. */
    public static final String VALUE_BANK        = "bank";
    /** branch value. */
    public static final String VALUE_BRANCH      = "branch";
    /** ecopress value. */
    public static final String VALUE_ECOPRESS    = "ecopress";

    /** Latitude field. */
    public static final String LATITUDE          = "lat";
    /** Longitude field. */
    public static final String LONGITUDE         = "lon";
    /** Name field. */
    public static final String NAME              = "name";
    /** Address field. */
    public static final String ADDRESS           = "address";
    /** Phone field. */
    public static final String PHONE             = "phone";
    
    // Schedule
    /** Schedule field. */
    public static final String SCHEDULE          = "schedule";
    /** days field. */
    public static final String DAYS              = "days";
    /** open field. */
    public static final String OPEN              = "open";
    /** closed field. */
    public static final String CLOSE             = "close";

    /** authorization key value. */
    public static final String VALUE_AUTH        = "AUTH_KEY_PLACEHOLDER";
    
    /** Services field. */
    public static final String SERVICES          = "services";
    
    /**
     * These strings are the exact JSON keys. A constant can be renamed locally, but changing its
     * string changes what is sent or read.
     */
    public static final String CITY_ID           = "city_id";
    /**
     * The key string is spelled differently from the constant name. Use the string as it stands.
     */
    public static final String BRANCH_ID           = "branche_id";
    public static final String BRANCH_TYPE           = "branche_type";
    public static final String BANK_ID =   "bank_id";
      
    /** Currency codes. */
    public static final String CURRENCIES = "currenciesCodes";
    /**
     * CURRENCY and CURRENCIES are different keys and are not interchangeable.
     */
    public static final String CURRENCY = "currencyCode";
    
    /**
     * These keys are camelCase, unlike the snake_case keys above. Keep the case as written.
     */
    public static final String PLACE_TYPE = "placeType"; 
    public static final String SHOW_CLOSED = "showClosed";
    
    

    /**
     * Private constructor.
     */
    private JsonArgs() {
    }
}
