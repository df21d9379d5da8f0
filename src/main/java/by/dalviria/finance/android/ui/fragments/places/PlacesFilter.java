/*
 * Describes a set of map filters for bank places (city, place type, banks, services per type,
 * location, currency pair and option bits) and turns it into one SQLite query through toSql.
 * Fields are final, and each with... method builds a new instance from the current fields with one
 * part changed. cacheKey, equals and hashCode each pick out which parts identify a filter. Option
 * flags live in one int bitmask that three private helpers read and change. Services are stored
 * per place type, and most readers look only at the entry for the current type filter.
 */
package by.dalviria.finance.android.ui.fragments.places;

import android.location.Location;
import android.text.TextUtils;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.core.utils.WorkState;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.orm.entities.GeoPoint;
import by.dalviria.finance.android.orm.entities.Partnership;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.PlaceService;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.orm.entities.Service;
import by.dalviria.finance.android.ui.fragments.ratesmap.Cachable;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.finance.android.ui.utils.SqlUtils;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlacesFilter implements Sqlable, Cachable, Serializable {

    /**
     * Bit flags combined in mOptions; the five constants from here to OPT_IS_FULL_TIME are
     * distinct bits from 1 to 16, all inside OPT_MASK.
     */
    public static final int OPT_ALL_PLACES = 1;
    /**
     * Makes toSql select the place's own name plus sellRate, buyRate and update_time from
     * ExchangeRate, converted from seconds to milliseconds minus TimeUtils.TIME_ZONE_OFFSET,
     * instead of the bank name.
     */
    public static final int OPT_BANK_BRANCHES = 1 << 1;
    /**
     * With banks selected, lets ATM queries also match places whose bank appears as a partner in
     * Partnership.
     */
    public static final int OPT_WITH_PARTNERS = 1 << 2;
    public static final int OPT_IS_WORKING = 1 << 3;
    public static final int OPT_IS_FULL_TIME = 1 << 4;
    public static final int OPT_DO_SORTING = 1;

    /**
     * Placeholder bank with id -1 whose label comes from app resources, so
     * FinanceTutBy.getInstance() must give a usable context when this class loads.
     */
    public static final Bank ALL_BANKS = new Bank(-1, FinanceTutBy.getInstance()
            .getString(R.string.all_banks));

    public static final Service ANY_SERVICES = new Service(-1L, FinanceTutBy.getInstance()
            .getString(R.string.any_services));

    /**
     * Service with id 1020 that getDefaultServices preselects for ATMs.
     */
    public static final Service DEFAULT_SERVICE = new Service(1020L);

    /**
     * Covers the five option bits; disableOption XORs with it to get the complement of one bit.
     */
    private static final int OPT_MASK = 0b11111;

    /**
     * Empty means toSql selects -1 as distance and, under OPT_ALL_PLACES, orders by work_state.
     */
    private final Maybe<GeoPoint> mLocation;

    /**
     * Used only when both currencies are present; toSql then filters rows by the from_currency and
     * to_currency codes.
     */
    private final Maybe<Currency> mFromCurrency;

    private final Maybe<Currency> mToCurrency;

    /**
     * Compared against Place.city_id in toSql and dereferenced in equals, so it must not be null.
     */
    private final City mCity;

    private final PlaceTypeFilter mPlaceTypeFilter;

    /**
     * An empty list means no bank restriction in toSql and does not make the filter active.
     */
    private final List<Bank> mSelectedBanks;

    /**
     * Keyed by place type so each type keeps its own choice across withType; copies share this map
     * except in withSelectedServices, which copies it.
     */
    private final Map<PlaceTypeFilter, List<Service>> mSelectedServices;

    private final int mOptions;

    /**
     * Starts with no location or currencies, no banks, the default ATM service and only
     * OPT_ALL_PLACES set.
     */
    public PlacesFilter(City city, PlaceTypeFilter typeFilter) {
        this(Maybe.<GeoPoint>empty(),
                Maybe.<Currency>empty(),
                Maybe.<Currency>empty(),
                city,
                typeFilter,
                Collections.<Bank>emptyList(),
                getDefaultServices(),
                OPT_ALL_PLACES);
    }

    /**
     * Takes no services argument, so the services map always starts from getDefaultServices.
     */
    public PlacesFilter(Maybe<GeoPoint> location,
                        Maybe<Currency> fromCurrency,
                        Maybe<Currency> toCurrency,
                        City city,
                        PlaceTypeFilter typeFilter,
                        List<Bank> banks,
                        int options) {
        this(location, fromCurrency, toCurrency, city, typeFilter, banks, getDefaultServices(), options);
    }

    private PlacesFilter(Maybe<GeoPoint> location,
                         Maybe<Currency> fromCurrency,
                         Maybe<Currency> toCurrency,
                         City city,
                         PlaceTypeFilter typeFilter,
                         List<Bank> banks,
                         Map<PlaceTypeFilter, List<Service>> services,
                         int options) {
        mLocation = location;
        mFromCurrency = fromCurrency;
        mToCurrency = toCurrency;
        mCity = city;
        mPlaceTypeFilter = typeFilter;
        mSelectedBanks = banks;
        mSelectedServices = services;
        mOptions = options;
    }

    /**
     * Returns a fresh map on each call, so filters made by the public constructors never share it;
     * lookups depend on PlaceTypeFilter's equals and hashCode matching this ATM key.
     */
    private static Map<PlaceTypeFilter, List<Service>> getDefaultServices() {
        Map<PlaceTypeFilter, List<Service>> services = new HashMap<>();
        services.put(new PlaceTypeFilter(PlaceType.ATM), Collections.singletonList((Service) DEFAULT_SERVICE));

        return services;
    }

    /**
     * The shared services map is kept, so selectedServices and toSql then read the entry stored
     * for the new type.
     */
    public PlacesFilter withType(PlaceTypeFilter typeFilter) {

        return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, typeFilter, mSelectedBanks, mSelectedServices, mOptions);
    }

    public PlaceTypeFilter typeFilter() {
        return mPlaceTypeFilter;
    }

    public PlacesFilter withSelectedBanks(List<Bank> banks) {
        return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, banks, mSelectedServices, mOptions);
    }

    public List<Bank> selectedBanks() {
        return mSelectedBanks;
    }

    /**
     * Writes into a copy so this filter stays unchanged; an empty list removes the current type's
     * entry rather than storing it, so toSql drops the PlaceService join for this type.
     */
    public PlacesFilter withSelectedServices(List<Service> services) {
        Map<PlaceTypeFilter, List<Service>> selectedServices = new HashMap<>(mSelectedServices);

        if (services.isEmpty()) {
            selectedServices.remove(mPlaceTypeFilter);

        } else {
            selectedServices.put(mPlaceTypeFilter, services);
        }

        return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, selectedServices, mOptions);
    }

    /**
     * Empty when the current type has no entry in the map.
     */
    public List<Service> selectedServices() {
        return Maybe.ofNullable(mSelectedServices.get(mPlaceTypeFilter)).orElse(Collections.<Service>emptyList());
    }

    public PlacesFilter withPartners(boolean partners) {
        if (partners) {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, enableOption(OPT_WITH_PARTNERS));

        } else {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, disableOption(OPT_WITH_PARTNERS));
        }
    }

    public boolean partners() {
        return isEnableOption(OPT_WITH_PARTNERS);
    }

    public PlacesFilter withIsWorking(boolean isWorking) {
        if (isWorking) {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, enableOption(OPT_IS_WORKING));

        } else {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, disableOption(OPT_IS_WORKING));
        }
    }

    public boolean isWorking() {
        return isEnableOption(OPT_IS_WORKING);
    }

    /**
     * Sets OPT_IS_FULL_TIME, which toSql turns into a check for schedules open from 0 to 86400
     * seconds, that is a whole day.
     */
    public PlacesFilter withIsRoundDays(boolean isRound) {
        if (isRound) {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, enableOption(OPT_IS_FULL_TIME));

        } else {
            return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, disableOption(OPT_IS_FULL_TIME));
        }
    }

    public boolean isRoundDays() {
        return isEnableOption(OPT_IS_FULL_TIME);
    }

    public PlacesFilter withCity(City city) {
        return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, city, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, mOptions);
    }

    /**
     * Replaces the whole bitmask, including the bits that the boolean with... methods change one
     * at a time.
     */
    public PlacesFilter withOptions(int options) {
        return new PlacesFilter(mLocation, mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, options);

    }

    /**
     * Keeps only the latitude and longitude of the platform Location; toSql inlines them as
     * literals in the distance expression.
     */
    public PlacesFilter withLocation(Location location) {
        return new PlacesFilter(
                Maybe.of(new GeoPoint(location.getLatitude(), location.getLongitude())),
                mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, mOptions);
    }

    /**
     * Dropping the location makes toSql select -1 as distance and order by work_state.
     */
    public PlacesFilter ignoreLocation() {
        return new PlacesFilter(
                Maybe.<GeoPoint>empty(),
                mFromCurrency, mToCurrency, mCity, mPlaceTypeFilter, mSelectedBanks, mSelectedServices, mOptions);
    }

    public Maybe<GeoPoint> location() {
        return mLocation;
    }

    /**
     * Depends only on the place type, so filters that differ in banks, city or flags share one
     * key.
     */
    @Override
    public String cacheKey() {
        return mPlaceTypeFilter.placeType().toString();
    }

    /**
     * Builds the whole query by string concatenation, inlining city id, bank and service ids,
     * coordinates and currency codes as literals. Place always joins GeoPoint and, by LEFT JOIN,
     * the Schedule rows matching today's mask; it joins Bank under OPT_ALL_PLACES and ExchangeRate
     * otherwise. Rows are grouped by place id. A place with no matching schedule row gets NULL
     * days, which fails days > 0 and gives DAY_OFF.
     */
    @Override
    public String toSql() {
        // Read once so the work_state CASE and the day mask in the Schedule join use the same
        // moment; the join adds 128 to that mask.
        Schedule now = Schedule.now();

        // With services chosen for the current type, the query becomes SELECT * FROM (inner) WHERE
        // found_services = n, where the inner part joins PlaceService, keeps only chosen ids and
        // counts distinct services per place. Example: choosing services 5 and 7 gives n = 2, so a
        // place offering only 5 has found_services 1 and is dropped. Distance is a squared
        // flat-earth distance in radians (0.0174… is pi/180), built from the stored
        // latitude_cosinus and latitude_sinus columns so SQLite needs no trigonometry; with no
        // square root, it is useful only for ordering.
        return (CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter)) ? " SELECT " : " SELECT * FROM (SELECT ") +
                DatabaseHelper.tableName(Place.class) + "." + "_id" + " AS " + "_id" + ", " +
                DatabaseHelper.tableName(GeoPoint.class) + "." + "latitude" + " AS " + "latitude" + ", " +
                DatabaseHelper.tableName(GeoPoint.class) + "." + "longitude" + " AS " + "longitude" + ", " +
                DatabaseHelper.tableName(Place.class) + "." + "address" + " AS " + "address" + ", " +
                (isEnableOption(OPT_BANK_BRANCHES) ? DatabaseHelper.tableName(Place.class) + ".name AS name, " : DatabaseHelper.tableName(Bank.class) + ".name AS name, ") +
                (isEnableOption(OPT_BANK_BRANCHES) ? DatabaseHelper.tableName(ExchangeRate.class) + ".sellRate AS sellRate, " +
                        DatabaseHelper.tableName(ExchangeRate.class) + ".buyRate AS buyRate, " : "") +

                (isEnableOption(OPT_BANK_BRANCHES) ? " strftime('%s', " + DatabaseHelper.tableName(ExchangeRate.class) + ".update_time) * 1000 - " + TimeUtils.TIME_ZONE_OFFSET + " AS update_time, " : "") +


                (!CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter)) ? "COUNT (DISTINCT " + DatabaseHelper.tableName(PlaceService.class) + ".service) AS found_services, " : "") +
                (mLocation.isPresent() ? "(" + DatabaseHelper.tableName(GeoPoint.class) + ".longitude - " + Double.toString(mLocation.get().getLongitude()) + ") * " + 0.017453292519943295 + " * (" + Math.cos(Math.toRadians(mLocation.get().getLatitude() / 2)) + " * " + DatabaseHelper.tableName(GeoPoint.class) + ".latitude_cosinus - " + Math.sin(Math.toRadians(mLocation.get().getLatitude() / 2)) + " * " + DatabaseHelper.tableName(GeoPoint.class) + ".latitude_sinus) * " + "(" + DatabaseHelper.tableName(GeoPoint.class) + ".longitude - " + Double.toString(mLocation.get().getLongitude()) + ") * " + 0.017453292519943295 + " * (" + Math.cos(Math.toRadians(mLocation.get().getLatitude() / 2)) + " * " + DatabaseHelper.tableName(GeoPoint.class) + ".latitude_cosinus - " + Math.sin(Math.toRadians(mLocation.get().getLatitude() / 2)) + " * " + DatabaseHelper.tableName(GeoPoint.class) + ".latitude_sinus) + (" + DatabaseHelper.tableName(GeoPoint.class) + ".latitude - " + Double.toString(mLocation.get().getLatitude()) + ") * " + 0.017453292519943295 + " * (" + DatabaseHelper.tableName(GeoPoint.class) + ".latitude - " + Double.toString(mLocation.get().getLatitude()) + ") * " + 0.017453292519943295 : "-1") + " AS " + "distance" + ", " +

                "CASE WHEN " +
                /*Если not closed*/
                DatabaseHelper.tableName(Schedule.class) + "." + "days" + " > " + 0 + " THEN " +
                /*Если some days вместо all days*/
                "CASE WHEN " + DatabaseHelper.tableName(Schedule.class) + "." + "days" + " & " + 128 + " = " + 0 + " AND " +
                /*current_time находится между open и close*/
                now.getCloseTime() + " > " + DatabaseHelper.tableName(Schedule.class) + "." + "open" + " AND " + now.getCloseTime() + " < " + DatabaseHelper.tableName(Schedule.class) + "." + "close" + " THEN " +
                WorkState.OPENED.toInt() + " ELSE CASE WHEN (" + DatabaseHelper.tableName(Schedule.class) + "." + "days" + " & " + 128 + " > " + 0 + ") THEN " +
                WorkState.PLACE_TIME.toInt() + " ELSE " + WorkState.CLOSED.toInt() +
                " END END ELSE " +
                WorkState.DAY_OFF.toInt() + " END AS " + "work_state" + " FROM " +
                DatabaseHelper.tableName(Place.class) +

                //Join banks for all places, exchange rates otherwise
                (isEnableOption(OPT_ALL_PLACES) ?
                        " INNER JOIN " + DatabaseHelper.tableName(Bank.class) + " ON " + DatabaseHelper.tableName(Bank.class) + "." + "_id" + " = " + DatabaseHelper.tableName(Place.class) + "." + "bank" :
                        " INNER JOIN " + DatabaseHelper.tableName(ExchangeRate.class) + " ON " + DatabaseHelper.tableName(ExchangeRate.class) + "." + "place" + " = " + DatabaseHelper.tableName(Place.class) + "." + "_id") +


                " LEFT JOIN " + DatabaseHelper.tableName(Schedule.class) + " ON " + DatabaseHelper.tableName(Place.class) + "." + "_id" + " = " + DatabaseHelper.tableName(Schedule.class) + "." + "place" + " AND (" + DatabaseHelper.tableName(Schedule.class) + "." + "days" + " & " + (now.getDaysMask() + 128) + ") > 0" +

                (isEnableOption(OPT_WITH_PARTNERS) ?
                        " LEFT JOIN " + DatabaseHelper.tableName(Partnership.class) + " ON " + DatabaseHelper.tableName(Partnership.class) + "." + "bank" + " IN " + SqlUtils.toSqlInQuery(ids(mSelectedBanks)) : ""
                ) +

                (!CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter)) ?
                        " INNER JOIN " + DatabaseHelper.tableName(PlaceService.class) + " ON " + DatabaseHelper.tableName(Place.class) + "." + "_id" + " = " + DatabaseHelper.tableName(PlaceService.class) + "." + "place" : ""
                ) +


                " INNER JOIN " + DatabaseHelper.tableName(GeoPoint.class) + " ON " + DatabaseHelper.tableName(GeoPoint.class) + "." + "place" + " = " + DatabaseHelper.tableName(Place.class) + "." + "_id" +

                " WHERE (" + DatabaseHelper.tableName(Place.class) + "." + "city_id" + " = " + mCity.getId() +

                (!mSelectedBanks.isEmpty() ? " AND (" + DatabaseHelper.tableName(Place.class) + "." + "bank" + " IN " + SqlUtils.toSqlInQuery(ids(mSelectedBanks)) + (isEnableOption(OPT_WITH_PARTNERS) && mPlaceTypeFilter.placeType() == PlaceType.ATM ? " OR " + DatabaseHelper.tableName(Partnership.class) + "." + "partner" + " = " + DatabaseHelper.tableName(Place.class) + "." + "bank" : "") + ")" : "") +

                (!CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter)) ? " AND " + DatabaseHelper.tableName(PlaceService.class) + "." + "service" + " IN " + SqlUtils.toSqlInQuery(ids(mSelectedServices.get(mPlaceTypeFilter))) : "") +

                " AND " + mPlaceTypeFilter.toSql() +

                (isEnableOption(OPT_IS_WORKING) ? " AND work_state = 1 " : "") +

                (mFromCurrency.isPresent() && mToCurrency.isPresent() ? " AND " + "from_currency" + " = '" + mFromCurrency.get().getCode() + "'" + " AND " + "to_currency" + " = " + "'" + mToCurrency.get().getCode() + "'" : "") +

                (isEnableOption(OPT_IS_FULL_TIME) ? " AND work_state = 1 " + " AND " + DatabaseHelper.tableName(Schedule.class) + "." + "open" + " = 0 AND " + DatabaseHelper.tableName(Schedule.class) + "." + "close" + " = " + 86400 : "") +

                ") GROUP BY " + DatabaseHelper.tableName(Place.class) + "." + "_id" +
                (isEnableOption(OPT_ALL_PLACES) ? " ORDER BY " + (mLocation.isPresent() ? "distance" : "work_state") : "") +
                (!CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter)) ?
                        ") WHERE found_services = " + mSelectedServices.get(mPlaceTypeFilter).size() : "");
    }

    /**
     * True when results are narrowed beyond type and city. Partners count only for ATMs, as in
     * toSql, which adds the partnership OR clause only for ATM filters; location, currencies and
     * OPT_ALL_PLACES do not count.
     */
    public boolean isActive() {
        return (mPlaceTypeFilter.placeType() == PlaceType.ATM && (isEnableOption(OPT_WITH_PARTNERS))) ||
                isEnableOption(OPT_IS_WORKING) || isEnableOption(OPT_IS_FULL_TIME) || !mSelectedBanks.isEmpty() || !CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter));
    }

    @Override
    public String toString() {
        // Shows only the current type's services, with the three flags printed as booleans in a
        // fixed order.
        return mPlaceTypeFilter.toString() + " " + mSelectedBanks + " " + Maybe.ofNullable(mSelectedServices.get(mPlaceTypeFilter)) + " " + isEnableOption(OPT_IS_WORKING) + " " + isEnableOption(OPT_IS_FULL_TIME) + " " + isEnableOption(OPT_WITH_PARTNERS);
    }

    /**
     * Built only from banks and the services of the current type. Both are part of equals, so
     * equal filters hash alike regardless of list order.
     */
    @Override
    public int hashCode() {
        return new HashSet<>(mSelectedBanks).hashCode() + new HashSet<>(Maybe.ofNullable(mSelectedServices.get(mPlaceTypeFilter)).orElse(Collections.<Service>emptyList())).hashCode();
    }

    /**
     * Maps items to their id() in list order to feed SqlUtils.toSqlInQuery for the IN clauses; an
     * empty list gives an empty id list.
     */
    public <T extends MenuItem> List<Integer> ids(List<T> list) {
        List<Integer> ids = new LinkedList<>();

        for (T item : list) {
            ids.add(item.id());
        }

        return ids;
    }

    /**
     * Builds a one-line Russian summary of banks, the three flags and the current type's services,
     * ending each section with a semicolon; with no banks or no services it writes fixed labels
     * instead of an empty list.
     */
    public String toTracker() {

        StringBuilder builder = new StringBuilder();

        String banks = CollectionUtils.isEmpty(mSelectedBanks) ? "Все банки" : Lists.transform(mSelectedBanks, Bank::name).toString();

        builder.append("БАНКИ: ").append(banks).append(";");
        if (isWorking()) {
            builder.append(" Работает сейчас;");
        }
        if (isRoundDays()) {
            builder.append(" Работает круглосуточно;");
        }
        if (isEnableOption(OPT_WITH_PARTNERS)) {
            builder.append(" Банкоматы партнёров;");
        }

        String services;
        if (CollectionUtils.isEmpty(mSelectedServices.get(mPlaceTypeFilter))) {
            services = "не имеет значения";
        } else {
            // Copied into an ArrayList because the view from Lists.transform does not support set,
            // which the loop below needs.
            List<String> names = new ArrayList<>(Lists.transform(mSelectedServices.get(mPlaceTypeFilter), Service::getName));
            // A service without a name stands for cash withdrawal
            for (int i = 0; i < names.size(); i++) {
                if (TextUtils.isEmpty(names.get(i))) {
                    names.set(i, "Выдача наличных");
                }
            }
            services = names.toString();
        }

        builder.append(" УСЛУГИ: ").append(services).append(";");

        return builder.toString();
    }

    /**
     * Returns the mask with option's bits set; the field itself is never changed.
     */
    private int enableOption(int option) {
        return mOptions | option;
    }

    /**
     * XOR with OPT_MASK inverts the five known bits, and AND keeps the rest of mOptions. Example:
     * mOptions 13 (0b01101) with OPT_WITH_PARTNERS 4 gives 4 ^ 31 = 27 (0b11011), and 27 & 13 = 9
     * (0b01001). Bits above OPT_MASK are cleared too.
     */
    private int disableOption(int option) {
        return (option ^ OPT_MASK) & mOptions;
    }

    /**
     * True only when every bit of option is set, so a combined mask needs all of its flags.
     */
    private boolean isEnableOption(int option) {
        return (mOptions & option) == option;
    }

    /**
     * Starts from Object identity and replaces it with a field comparison for any PlacesFilter.
     * Banks and services are compared as same elements, services only for this filter's current
     * type. Location, currencies, OPT_ALL_PLACES, OPT_BANK_BRANCHES and other types' service
     * entries are ignored. Null or any other class keeps the identity result, false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = super.equals(o);

        if (o instanceof PlacesFilter) {
            PlacesFilter placesFilter = (PlacesFilter) o;

            equal = placesFilter.mPlaceTypeFilter.equals(mPlaceTypeFilter) &&
                    CollectionUtils.sameElements(placesFilter.mSelectedBanks, mSelectedBanks) &&
                    CollectionUtils.sameElements(placesFilter.mSelectedServices.get(mPlaceTypeFilter), mSelectedServices.get(mPlaceTypeFilter)) &&
                    placesFilter.mCity.equals(mCity) &&
                    placesFilter.isEnableOption(OPT_WITH_PARTNERS) == isEnableOption(OPT_WITH_PARTNERS) &&
                    placesFilter.isEnableOption(OPT_IS_WORKING) == isEnableOption(OPT_IS_WORKING) &&
                    placesFilter.isEnableOption(OPT_IS_FULL_TIME) == isEnableOption(OPT_IS_FULL_TIME);
        }

        return equal;
    }

}
