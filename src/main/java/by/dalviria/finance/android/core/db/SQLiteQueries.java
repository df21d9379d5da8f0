/*
 * Builds SQLite SELECT statements as plain strings for the rate, bank and place screens, and runs
 * none of them. The table names are resolved once into the constants below, and each static method
 * joins them with the filter values spliced straight into the text, so the caller gets a complete
 * query with no bound parameters. Every query filters on the given city's id. Most results alias
 * the row key as _id, and several turn stored times into epoch numbers with strftime.
 */
package by.dalviria.finance.android.core.db;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.BestRates;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.ui.fragments.currencyrates.BanksRates;
import by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks.BankCrossRates;
import by.dalviria.finance.android.ui.fragments.places.PlaceType;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.SqlUtils;

import java.util.List;

public class SQLiteQueries {

    /**
     * Resolved once when the class loads, so each query reuses the same name strings for the
     * mapped entity classes.
     */
    private static final String PLACES_TABLE = DatabaseHelper.tableName(Place.class);
    private static final String BANK_RATES_TABLE = DatabaseHelper.tableName(BanksRates.class);
    private static final String BANK_CROSS_RATES_TABLE = DatabaseHelper.tableName(BankCrossRates.class);
    private static final String BANK_TABLE = DatabaseHelper.tableName(Bank.class);
    private static final String BEST_RATES_TABLE = DatabaseHelper.tableName(BestRates.class);
    private static final String CURRENCIES_TABLE = DatabaseHelper.tableName(Currency.class);

    /**
     * Lists every best-rate row for the city with its source currency's flag, short plural and
     * amount. The nb_date and bcse_date columns come back as epoch seconds from strftime('%s',
     * ...), not the millisecond update_time the bank queries return.
     */
    public static String getBestRates(City city) {
        return "SELECT "
                + BEST_RATES_TABLE + "._id AS _id, "
                + BEST_RATES_TABLE + ".from_currency AS from_currency, "
                + BEST_RATES_TABLE + ".to_currency AS to_currency, "
                + BEST_RATES_TABLE + ".buyRate AS buyRate, "
                + BEST_RATES_TABLE + ".sellRate AS sellRate, "
                + BEST_RATES_TABLE + ".nb_value AS nb_value, "
                + BEST_RATES_TABLE + ".nb_change AS nb_change, "
                + " strftime('%s', " + BEST_RATES_TABLE + ".nb_date) AS nb_date, "
                + BEST_RATES_TABLE + ".bcse_value AS bcse_value, "
                + BEST_RATES_TABLE + ".bcse_change AS bcse_change, "
                + " strftime('%s', " + BEST_RATES_TABLE + ".bcse_date) AS bcse_date, "
                + CURRENCIES_TABLE + ".mFlag AS mFlag, "
                + CURRENCIES_TABLE + ".plural_short AS plural_short, "
                + CURRENCIES_TABLE + ".mAmount AS mAmount "
                + "FROM " + BEST_RATES_TABLE
                + " INNER JOIN " + CURRENCIES_TABLE
                + " ON " + BEST_RATES_TABLE + ".from_currency = " + CURRENCIES_TABLE + "._id "
                + "WHERE " + BEST_RATES_TABLE + ".city_id = " + city.getId()
                ;
    }

    /**
     * Same columns as getBestRates, with two changes: currencies must have bit 4 set in
     * visibility, and rows are sorted by bits 16 to 23 of the currency's order.
     */
    public static String getVisibleBestRates(City city) {
        // SQLite binds & tighter than >, so a visibility of 5 gives 5 & 4 = 4 and is kept, while 3
        // gives 0 and is dropped. The mask 255 << 16 is 0xFF0000, so an order of 0x030002 sorts by
        // 0x030000 and ignores its low bits. The order column is quoted with backticks because
        // ORDER is an SQL keyword.
        return "SELECT "
                + BEST_RATES_TABLE + "._id AS _id, "
                + BEST_RATES_TABLE + ".from_currency AS from_currency, "
                + BEST_RATES_TABLE + ".to_currency AS to_currency, "
                + BEST_RATES_TABLE + ".buyRate AS buyRate, "
                + BEST_RATES_TABLE + ".sellRate AS sellRate, "
                + BEST_RATES_TABLE + ".nb_value AS nb_value, "
                + BEST_RATES_TABLE + ".nb_change AS nb_change, "
                + " strftime('%s', " + BEST_RATES_TABLE + ".nb_date) AS nb_date, "
                + BEST_RATES_TABLE + ".bcse_value AS bcse_value, "
                + BEST_RATES_TABLE + ".bcse_change AS bcse_change, "
                + " strftime('%s', " + BEST_RATES_TABLE + ".bcse_date) AS bcse_date, "
                + CURRENCIES_TABLE + ".mFlag AS mFlag, "
                + CURRENCIES_TABLE + ".plural_short AS plural_short, "
                + CURRENCIES_TABLE + ".mAmount AS mAmount "
                + "FROM " + BEST_RATES_TABLE
                + " INNER JOIN " + CURRENCIES_TABLE
                + " ON " + BEST_RATES_TABLE + ".from_currency = " + CURRENCIES_TABLE + "._id AND " + CURRENCIES_TABLE + ".visibility & 4 > 0 "
                + "WHERE " + BEST_RATES_TABLE + ".city_id = " + city.getId()
                + " ORDER BY (" + CURRENCIES_TABLE + ".`order` & (255 << 16))";
    }

    /**
     * Returns only the ids of the given bank's places in the city whose place_type equals the enum
     * name of PlaceType.BRANCH, compared as a quoted string.
     */
    public static String getPlacesId(Bank bank, City city) {
        return "SELECT "
                + PLACES_TABLE + "._id AS _id "
                + " FROM " + PLACES_TABLE
                + " WHERE " + PLACES_TABLE + ".city_id = " + city.getId() + " AND " + PLACES_TABLE + ".bank = " + (bank.id()) + " AND " +
                PLACES_TABLE + ".place_type = '" + (PlaceType.BRANCH.name()) + "'";
    }

    /**
     * Gives one row per bank (GROUP BY bank) for currently opened rates, with the bank name and
     * currency amount joined in. An empty or null bankList drops the bank IN filter and leaves
     * only the join condition. The currency codes are always placed in the IN list.
     */
    public static String getBanksRates(City city, List<Bank> bankList, List<Currency> currencyList) {
        // strftime gives epoch seconds as text, which the * 1000 turns into milliseconds before
        // the offset is subtracted. A stored time 60 s after the epoch gives 60000 minus
        // TIME_ZONE_OFFSET. Since bank is the only grouping column, SQLite takes the other plain
        // columns from one row of each bank's group.
        return "SELECT "
                + BANK_RATES_TABLE + ".bank AS _id"
                + ", " + BANK_RATES_TABLE + ".mBuy AS buyRate"
                + ", " + BANK_RATES_TABLE + ".mSell AS sellRate"
                + ", " + BANK_RATES_TABLE + ".from_currency AS from_currency"
                + ", " + BANK_RATES_TABLE + ".to_currency AS to_currency"
                + ", " + " strftime('%s', " + BANK_RATES_TABLE + ".mUpdateTime" + ")" + " * 1000 " +
                "- " + TimeUtils.TIME_ZONE_OFFSET + " AS update_time"
                + ", " + BANK_RATES_TABLE + ".is_opened AS is_opened"
                + ", " + BANK_TABLE + ".name AS name"
                + ", " + CURRENCIES_TABLE + ".mAmount AS mAmount"
                + " FROM " + BANK_RATES_TABLE
                + " INNER JOIN " + BANK_TABLE + " ON " + (!CollectionUtils.isEmpty(bankList) ?
                BANK_RATES_TABLE + ".bank IN (" + SqlUtils.join(bankList, bank -> "'" + bank.id() + "'") + ")" +
                        " AND "
                : "") +
                BANK_RATES_TABLE + ".bank = " + BANK_TABLE + "._id"
                + " INNER JOIN " + CURRENCIES_TABLE + " ON " + BANK_RATES_TABLE + ".from_currency IN (" + SqlUtils.join(currencyList, currency -> "'" + currency.getCode() + "'") + ")" +
                " AND " + BANK_RATES_TABLE + ".from_currency = " + CURRENCIES_TABLE + "._id"
                + " WHERE " + BANK_RATES_TABLE + ".city_id = " + city.getId()
                + " AND " + BANK_RATES_TABLE + ".is_opened = 1"
                + " GROUP BY " + BANK_RATES_TABLE + ".bank";
    }

    /**
     * Picks the best quote per source currency across the selected banks: the highest buy rate and
     * the lowest sell rate, with the latest update time. An empty list for banks or for currencies
     * skips that IN filter, so all banks or all currencies in the city take part.
     */
    public static String getBestBanksRates(City city, List<Integer> bankList, List<String> currencyList) {
        // The LEFT JOIN to the best-rates table matches on currency only and serves just the ORDER
        // BY, so currencies follow that table's _id order. A currency with no best-rate row has a
        // NULL _id, which SQLite sorts first. Extra rows from this join don't change MAX or MIN.
        return "SELECT "
                + "MAX (" + BANK_RATES_TABLE + ".mBuy) AS buyRate"
                + ", MIN (" + BANK_RATES_TABLE + ".mSell) AS sellRate"
                + ", " + BANK_RATES_TABLE + ".from_currency AS from_currency"
                + ", " + BANK_RATES_TABLE + ".to_currency AS to_currency"
                + ", " + " strftime('%s', " + "MAX(" + BANK_RATES_TABLE + ".mUpdateTime" + ")" + ")" + " * 1000 " +
                "- " + TimeUtils.TIME_ZONE_OFFSET + " AS update_time"
                + ", " + BANK_RATES_TABLE + ".is_opened AS is_opened"
                + " FROM " + BANK_RATES_TABLE
                + " INNER JOIN " + BANK_TABLE + " ON " + (!CollectionUtils.isEmpty(bankList) ?
                BANK_RATES_TABLE + ".bank IN (" + SqlUtils.join(bankList, bankId -> "'" + String.valueOf(bankId) + "'") + ")" +
                        " AND "
                : "") +
                BANK_RATES_TABLE + ".bank = " + BANK_TABLE + "._id"
                + " INNER JOIN " + CURRENCIES_TABLE + " ON " + (!CollectionUtils.isEmpty(currencyList) ?
                BANK_RATES_TABLE + ".from_currency IN (" + SqlUtils.join(currencyList, currency -> "'" + currency + "'") + ")" +
                        " AND "
                : "") +
                BANK_RATES_TABLE + ".from_currency = " + CURRENCIES_TABLE + "._id"
                + " LEFT JOIN " + BEST_RATES_TABLE + " ON "
                + BANK_RATES_TABLE + ".from_currency = " + BEST_RATES_TABLE + ".from_currency"
                + " WHERE " + BANK_RATES_TABLE + ".city_id = " + city.getId()
                + " GROUP BY " + BANK_RATES_TABLE + ".from_currency"
                + " ORDER BY " + BEST_RATES_TABLE + "._id";
    }

    /**
     * Lists each bank that has a rate row in the city, once per bank, with its name. When
     * currencies is non-empty, only rows quoting one of those source codes count. Otherwise every
     * bank with any rate in the city is returned.
     */
    public static String getBestRatesBanks(City city, List<String> currencies) {

        return "SELECT "
                + BANK_RATES_TABLE + ".bank AS _id"
                + ", " + BANK_TABLE + ".name AS name"
                + " FROM " + BANK_RATES_TABLE
                + " INNER JOIN " + BANK_TABLE + " ON " +
                BANK_RATES_TABLE + ".bank = " + BANK_TABLE + "._id"
                + " WHERE " + BANK_RATES_TABLE + ".city_id = " + city.getId()
                + (!CollectionUtils.isEmpty(currencies) ?
                (" AND " + BANK_RATES_TABLE + "." +
                        "from_currency IN (" + SqlUtils.join(currencies, currency -> "'" + currency + "'") + ") ")
                : "")
                + " GROUP BY " + BANK_RATES_TABLE + ".bank";
    }

    /**
     * Gives one row per bank for the from/to cross rate in the city, sorted by rate with the
     * highest first. Both codes are compared as quoted strings.
     */
    public static String getBanksCrossRates(Currency from,Currency to,City city) {
        // The currency join uses to_currency, so mAmount is the target currency's amount.
        // update_time is computed as in getBanksRates: epoch milliseconds minus TIME_ZONE_OFFSET.
        return "SELECT "
                + BANK_TABLE + "._id AS _id"
                + ", " + BANK_CROSS_RATES_TABLE + ".rate AS rate"
                + ", " + " strftime('%s', " + BANK_CROSS_RATES_TABLE + ".update_time" + ")" + " * 1000 " +
                "- " + TimeUtils.TIME_ZONE_OFFSET + " AS update_time"
                + ", " + BANK_TABLE + ".name AS name"
                + ", " + CURRENCIES_TABLE + ".mAmount AS mAmount"
                + "  FROM " + BANK_CROSS_RATES_TABLE
                + " INNER JOIN " + BANK_TABLE + " ON " +
                BANK_CROSS_RATES_TABLE + ".bank = " + BANK_TABLE + "._id"
                + " INNER JOIN " + CURRENCIES_TABLE + " ON " +
                BANK_CROSS_RATES_TABLE + ".to_currency = " + CURRENCIES_TABLE + "._id"
                + " WHERE " + BANK_CROSS_RATES_TABLE + ".city_id = " + city.getId()
                + " AND " + BANK_CROSS_RATES_TABLE + ".from_currency = '" + from.getCode() + "'"
                + " AND " + BANK_CROSS_RATES_TABLE + ".to_currency = '" + to.getCode() + "'"
                + " GROUP BY " + BANK_TABLE + "._id"
                + " ORDER BY " + BANK_CROSS_RATES_TABLE + ".rate DESC";
    }

    /**
     * Returns the id, name and city id of every bank stored for the city, with no ordering.
     */
    public static String getBanks(City city) {
        return "SELECT "
                + BANK_TABLE + "._id AS _id"
                + ", " + BANK_TABLE + ".name AS name"
                + ", " + BANK_TABLE + ".city_id AS city_id"
                + " FROM " + BANK_TABLE
                + " WHERE " + BANK_TABLE + ".city_id = " + city.getId();

    }


}
