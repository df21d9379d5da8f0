/*
 * Holds the column-name strings shared by the entity annotations, so tables and queries use the
 * same names. The values mix snake_case names with Java-field-style names such as "mAmount",
 * "mFlag" and "sellRate". A value is what ends up in the schema, so changing it renames the
 * column, and existing tables or queries that use the old name will not match.
 */
package by.dalviria.finance.android.orm.entities;

public final class Fields {

    /**
     * The primary key column for every entity shown: Bank, CurrenciesStatus, Currency,
     * ExchangeRate and GeoPoint.
     */
    public static final String ID = "_id";

    public static final String MAIN_KEY = "main_key";

    public static final String ADDITIONAL_KEY = "additional_key";

    public static final String CURRENCY = "currency";

    public static final String SOURCE = "source";

    public static final String DIGIT = "digit";

    public static final String ADDRESS = "address";

    public static final String LATITUDE = "latitude";

    /**
     * GeoPoint's constructor fills this and the other sine/cosine columns from half the angle in
     * degrees converted to radians; for example, latitude 60 stores sin(30°) = 0.5.
     */
    public static final String LATITUDE_SINUS = "latitude_sinus";

    public static final String LATITUDE_COSINUS = "latitude_cosinus";

    public static final String LONGITUDE = "longitude";

    public static final String LONGITUDE_SINUS = "longitude_sinus";

    public static final String LONGITUDE_COSINUS = "longitude_cosinus";

    public static final String CLUSTER_X = "cluster_x";

    public static final String CLUSTER_Y = "cluster_y";

    public static final String CLUSTER_SIZE = "cluster_size";

    public static final String SCHEDULES = "schedules";

    public static final String PHONES = "phones";

    public static final String DAYS = "days";

    public static final String SERVICES = "services";

    public static final String DISTANCE = "distance";

    public static final String TIMESTAMP = "timestamp";

    public static final String COLOR = "color";

    public static final String UPDATE_TIME = "update_time";

    /**
     * Matches the Java field name of ExchangeRate's update time, while the column itself is named
     * by UPDATE_TIME.
     */
    public static final String UPDATE_TIME_PREFIX = "mUpdateTime";

    public static final String BCSE_CHANGE = "bcse_change";

    public static final String BCSE_DATE = "bcse_date";

    public static final String BCSE_RATE = "bcse_value";

    public static final String NB_CHANGE = "nb_change";

    public static final String NB_DATE = "nb_date";

    public static final String NB_VALUE = "nb_value";

    public static final String RATE = "rate";

    public static final String ACTUAL_STATE = "actual_state";

    public static final String WORK_STATE = "work_state";

    public static final String OPEN = "open";

    public static final String CLOSE = "close";

    public static final String SERVICE = "service";

    public static final String DATE = "date";

    public static final String NAME = "name";

    /**
     * This and FLAG use the Currency field names as their column names.
     */
    public static final String AMOUNT  = "mAmount";

    public static final String STATUS  = "status";

    public static final String FLAG = "mFlag";

    public static final String PLURAL  = "plural";

    public static final String PARTNER = "partner";

    public static final String PLURAL_SHORT = "plural_short";

    public static final String SCALE = "scale";

    /**
     * In ExchangeRate, the from column holds the foreign currency and the to column holds the
     * national currency.
     */
    public static final String FROM_CURRENCY = "from_currency";

    public static final String TO_CURRENCY="to_currency";

    public static final String PLACE = "place";

    public static final String PLACE_SUB_TYPE = "place_sub_type";

    public static final String PLACE_TYPE = "place_type";

    /**
     * The column for Bank's foreign City reference.
     */
    public static final String CITY = "city_id";

    /**
     * Used together with BUY_RATE for ExchangeRate's sell and buy values.
     */
    public static final String SELL_RATE = "sellRate";

    public static final String BUY_RATE = "buyRate";

    public static final String VISIBILITY = "visibility";

    public static final String ORDER = "order";

    public static final String SELL = "mSell";

    public static final String BUY = "mBuy";

    public static final String LOCATION = "location";

    public static final String BANK = "bank";

    public static final String FOUND_SERVICES = "found_services";

    /**
     * The column for ExchangeRate's integer open flag.
     */
    public static final String IS_OPENED = "is_opened";
}
