/*
 * Keeps the app's settings in a private SharedPreferences file, with an in-memory map alongside
 * it. Each write goes to both. Each read uses the map's value as the fallback and lets a stored
 * preference override it whenever a Context is present. The same map doubles as a session record:
 * startNewSession empties it, and any key written since then reports as updated. The city and
 * currencies are stored as Gson JSON strings, and changes to the city or to city auto-detection
 * are pushed to subscribers.
 */
package by.dalviria.finance.android.core.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import by.dalviria.rates.widget.WidgetBackground;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Hint;
import by.dalviria.finance.android.data.OldStyleRegion;
import by.dalviria.finance.android.data.city.MainCities;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.fragments.settings.start.StartScreens;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.observable.RunnableQueue;
import by.dalviria.shared.observable.StickyValue;
import by.dalviria.shared.observable.Subscribable;
import by.dalviria.shared.widget.BackgroundType;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class Config implements WidgetBackground {

    /**
     * Default endpoint returned by getRequestsUrl when the system property is absent.
     */
    private static final String SERVER_URL = "https://rates-portal.example/export/info_for_pda.php";

    /**
     * The one server setting: when this system property holds an address (e.g.
     * http://127.0.0.1:8080), both clients send their requests there instead of the given hosts.
     */
    public static final String SERVER_PROPERTY = "rates.server";

    /**
     * The first entry, BYN, is the fallback national currency in getNationalCurrency.
     */
    public static final List<Currency> NATIONAL_CURRENCIES = Arrays.asList(Currency.BYN, Currency.BYR);

    /**
     * Preference keys; renaming any of them leaves values already stored under the old name
     * unread.
     */
    private static final String AUTO_REFRESH = "auto_refresh";
    private static final String AUTO_DETECT_CITY = "auto_detect_city";
    private static final String CITY = "city";
    private static final String REGION = "region";
    private static final String PUSH = "push";
    private static final String FROM_CURRENCY = "from_currency_select";
    private static final String TO_CURRENCY = "to_currency_select";
    private static final String START_SCREEN = "start_screen";
    private static final String WIDGET_BACKGROUND_TYPE = "widget_background_type";
    private static final String WIDGET_BACKGROUND_TRANSPARENCY = "widget_background_alpha";
    /**
     * Name of the private preferences file that every read and write in this class goes through.
     */
    private static final String PREFERENCES_NAME = "finance_config_v3";

    private static final String RD_LAST_LAUNCH_TIME = "RD_LAST_LAUNCH_TIME";
    private static final String RD_LAUNCH_COUNTER = "RD_LAUNCH_COUNTER";
    private static final String RD_LAUNCH_STEP = "RD_LAUNCH_STEP";

    private static final String PREVIOUS_VERSION = "previous_version";

    /**
     * Public timestamp keys that callers pass to getLong, putLong and updatedInSession.
     */
    public static final String TIME_ALL_CURRENCIES_UPDATED = "all_currencies_update_time";
    public static final String TIME_NB_CURRENCIES_UPDATED = "currencies_update_time";
    public static final String TIME_REGIONS_UPDATED = "regions_update_time";
    public static final String TIME_BANKS_UPDATED = "banks_updated_time";

    public static final String TIME_BEST_RATES_UPDATE = "best_rates_update_time";
    public static final String TIME_BEST_CROSS_RATES_UPDATE = "best_cross_rates_update_time";
    public static final String TIME_CITIES_UPDATED = "cities_update_time";
    public static final String TIME_PARTNERSHIPS_UPDATED = "partnerships_update_time";
    public static final String TIME_PLACE_UPDATED_PREFIX = "one_place_updated_time_";
    public static final String TIME_PLACES_UPDATED_PREFIX = "places_updated_time_";
    public static final String TIME_BRANCH_RATES_UPDATE_PREFIX = "branch_rates_update_time_";
    public static final String TIME_SERVICES_UPDATE = "services_update_time";

    /**
     * Held only in memory, so it starts unset in each new Config.
     */
    private Currency mNationalCurrency;
    private Context mContext;
    /**
     * Session map: it mirrors written values, acts as the read fallback, and records which keys
     * were updated since startNewSession.
     */
    private HashMap<String, Object> mValues = new HashMap<>();
    /**
     * Run by setCity only when the stored city actually changes.
     */
    private RunnableQueue mOnCityChangedSubscription = new RunnableQueue();
    private StickyValue<Boolean> mOnCityAutoDetectChangedSubscription = new StickyValue<>();

    /**
     * mContext is set first because getCity reads preferences. Without a stored city, the legacy
     * region key supplies its main city; when that yields no region, Minsk is stored. No
     * subscriber can exist yet, so the change event reaches nobody.
     */
    public Config(Context context) {
        mContext = context;
        if (getCity() == null) {
            OldStyleRegion region = OldStyleRegion.fromString(getString(REGION));
            if (region == null) {
                setCity(MainCities.MINSK);
            } else {
                setCity(region.mainCity());
            }
        }
    }

    void setPreviousVersion(int previousVersion) {
        putInt(PREVIOUS_VERSION, previousVersion);
    }

    int getPreviousVersion() {
        return getInt(PREVIOUS_VERSION, 0);
    }

    private void put(String key, Object value) {
        mValues.put(key, value);
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String key) {
        return (T) mValues.get(key);
    }

    protected String getString(String key) {
        // The session value is only the fallback: with a Context, a stored preference wins, so the
        // map decides only when nothing is stored or there is no Context.
        String value = (String) get(key);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            value = sheredPreferences.getString(key, value);
        }

        return value;
    }

    public Long getLong(String key) {
        Long value = (Long) get(key);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // With no session value either, a missing preference reads as 0.
            value = sheredPreferences.getLong(key, value != null ? value : 0);
        }

        return value;
    }

    public int getInt(String key, int defaultValue) {
        Integer value = (Integer) get(key);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // The session value beats the caller's default as the fallback. Example: a session
            // value of 7 and a default of 0, with nothing stored, returns 7.
            value = sheredPreferences.getInt(key, value != null ? value : defaultValue);
        }

        return value;
    }

    private Boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = (Boolean) get(key);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            value = sheredPreferences.getBoolean(key, value != null ? value : defaultValue);
        }

        return value;
    }

    /**
     * apply() updates the in-memory preferences at once and saves to disk in the background. The
     * put also marks the key as updated in this session.
     */
    void putLong(String key, Long value) {
        put(key, value);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sheredPreferences.edit().putLong(key, value).apply();
        }
    }

    private void putBoolean(String key, boolean value) {
        put(key, value);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sheredPreferences.edit().putBoolean(key, value).apply();
        }
    }

    private void putInt(String key, int value) {
        put(key, value);

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sheredPreferences.edit().putInt(key, value).apply();
        }
    }

    private void putString(String key, Object value) {
        // value must be non-null, since its toString() is what both the map and the preferences
        // store.
        put(key, value.toString());

        if (mContext != null) {
            SharedPreferences sheredPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sheredPreferences.edit().putString(key, value.toString()).apply();
        }
    }

    /**
     * Prefixes a key with the current city's id and an underscore, so city id 5 and "rates" give
     * "5_rates" and each city keeps separate entries.
     */
    public String localize(String value) {
        return getCity().getId() + "_" + value;
    }

    public City getCity() {
        // Deserialises the stored JSON on each call. With nothing stored, Gson returns null, which
        // the constructor checks for.
        return new Gson().fromJson(getString(CITY), City.class);
    }

    public void setCity(City city) {
        // Reads the previous city before overwriting, so the change event fires only for a first
        // city or one that differs by equals.
        City prevCity = getCity();
        putString(CITY, new Gson().toJson(city));

        if (prevCity == null || !prevCity.equals(city)) {
            mOnCityChangedSubscription.run();
        }
    }

    public Subscribable<Runnable> onCityChangedSubscription() {
        return mOnCityChangedSubscription;
    }

    public void setLaunchTimeInMillis(long timeInMillis) {
        putLong(RD_LAST_LAUNCH_TIME, timeInMillis);
    }

    public long getLaunchTimeInMillis() {
        return getLong(RD_LAST_LAUNCH_TIME);
    }

    public void updateLaunchStep(int step) {
        putInt(RD_LAUNCH_STEP, step);
    }

    public int getLaunchStep() {
        // Defaults to 0 when no step was stored or set this session.
        return getInt(RD_LAUNCH_STEP, 0);
    }

    public void updateLaunchCounter(int launchCounter) {
        putInt(RD_LAUNCH_COUNTER, launchCounter);
    }

    public int getLaunchCounter() {
        // Defaults to 5 when no counter was stored or set this session.
        return getInt(RD_LAUNCH_COUNTER, 5);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        putBoolean(AUTO_REFRESH, autoRefresh);
    }

    public boolean getAutoRefresh() {
        return getBoolean(AUTO_REFRESH, true);
    }

    public boolean getAutoDetectCity() {
        return getBoolean(AUTO_DETECT_CITY, true);
    }

    public void setAutoDetectCity(boolean autoRefresh) {
        // Persists the flag first, then pushes it to subscribers through the sticky value.
        putBoolean(AUTO_DETECT_CITY, autoRefresh);
        mOnCityAutoDetectChangedSubscription.receive(autoRefresh);
    }

    public Subscribable<Receiver<Boolean>> onCityAutoDetectChangedSubscription() {
        return mOnCityAutoDetectChangedSubscription;
    }

    public void setNationalCurrency(Currency currency) {
        mNationalCurrency = currency;
    }

    public Currency getNationalCurrency() {
        // Falls back to BYN when no currency was set on this instance.
        return Maybe.ofNullable(mNationalCurrency).orElse(NATIONAL_CURRENCIES.get(0));
    }

    public void startNewSession() {
        // Replaces the map rather than clearing it, dropping both the session fallbacks and the
        // record of keys updated so far.
        mValues = new HashMap<>();
    }

    public boolean updatedInSession(String key) {
        // True once the key was written in this session, either by a setter or by the overload
        // below.
        return mValues.containsKey(key);
    }

    public void updatedInSession(String key, long value) {
        // Records the key in memory only; nothing is persisted.
        put(key, value);
    }

    public void setFromCurrency(Currency currency) {
        putString(FROM_CURRENCY, new Gson().toJson(currency));
    }

    public Currency getFromCurrency() {
        Currency currency = new Gson().fromJson(getString(FROM_CURRENCY), Currency.class);
        // Defaults to USD when nothing is stored.
        return currency == null ? Currency.USD : currency;
    }

    public void setToCurrency(Currency currency) {
        putString(TO_CURRENCY, new Gson().toJson(currency));
    }

    public Currency getToCurrency() {
        Currency currency = new Gson().fromJson(getString(TO_CURRENCY), Currency.class);
        // Defaults to the national currency, so it follows setNationalCurrency until a choice is
        // stored.
        return currency == null ? getNationalCurrency() : currency;
    }

    public void markAsRead(Hint hint) {
        // Uses the hint's own key directly, in the same preferences file as the settings.
        putBoolean(hint.getKey(), true);
    }

    public boolean isRead(Hint hint) {
        return getBoolean(hint.getKey(), false);
    }

    public boolean isPushNotificationsEnabled() {
        return getBoolean(PUSH, true);
    }

    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        putBoolean(PUSH, pushNotificationsEnabled);
    }

    public void updateStartScreen(StartScreens screen) {
        putString(START_SCREEN, screen.getKey());
    }

    public String getStartScreen() {
        // Falls back to "best_rates" when Maybe.ofString yields no value.
        return Maybe.ofString(getString(START_SCREEN)).orElse("best_rates");
    }

    @Override
    public String getWidgetBackgroundType() {
        // Falls back to the dark background type name when Maybe.ofString yields no value.
        return Maybe.ofString(getString(WIDGET_BACKGROUND_TYPE)).orElse(BackgroundType.DARK.getTypeName());
    }

    public void updateWidgetBackground(BackgroundType backgroundType) {
        putString(WIDGET_BACKGROUND_TYPE, backgroundType.getTypeName());
    }

    @Override
    public int getWidgetBackgroundTransparency(int defaultAlpha) {
        // The caller's default applies only when neither the preferences nor the session map hold
        // a value.
        return getInt(WIDGET_BACKGROUND_TRANSPARENCY, defaultAlpha);
    }

    public void updateWidgetBackgroundTransparency(int alpha) {
        putInt(WIDGET_BACKGROUND_TRANSPARENCY, alpha);
    }

    public String getRequestsUrl() {
        // When the property is set, its value replaces the scheme and host while the path stays
        // the same; otherwise the fixed URL is used.
        final String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? SERVER_URL : server + "/export/info_for_pda.php";
    }

    public static String getServerAddress(String defaultAddress) {
        // Unlike getRequestsUrl, returns the bare property value or the caller's default, with no
        // path added.
        return System.getProperty(SERVER_PROPERTY, defaultAddress);
    }
}
