/*
 * Holds the buy and sell values of one currency against another for a city, plus national bank and
 * BCSE values, their changes and their dates, stored in the best_rates table. fromJson maps the
 * JSON keys onto the long positional constructor and parses both dates with DATE_FORMAT. Like
 * BestCrossRates, the parsed object gets an empty City, and withCity returns a copy with the real
 * one.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.shared.util.DateUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "best_rates")
public class BestRates implements JsonParsable<BestRates>, Serializable {

    /**
     * Year-month-day pattern passed to DateUtils.parseDate for both nb_date and bcse_date.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Long mId;

    @DatabaseField(columnName = "from_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mFromCurrency;

    @DatabaseField(columnName = "to_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mToCurrency;

    /**
     * These column names are what the schema stores, so renaming either changes which column
     * ORMLite reads and writes.
     */
    @DatabaseField(columnName = "buyRate")
    private double mBuyValue;

    @DatabaseField(columnName = "sellRate")
    private double mSellValue;

    @DatabaseField(columnName = "nb_value")
    private double mNbValue;

    @DatabaseField(columnName = "nb_change")
    private double mNbChange;

    @DatabaseField(columnName = "nb_date")
    private Date mNbDate;

    @DatabaseField(columnName = "bcse_value")
    private double mBCSEValue;

    @DatabaseField(columnName = "bcse_change")
    private double mBCSEChange;

    @DatabaseField(columnName = "bcse_date")
    private Date mBCSEDate;

    /**
     * Stored as a foreign id only, so loaded rows hold a City with just its id set.
     */
    @DatabaseField(columnName = "city_id", foreign = true)
    private City mCity;

    public BestRates() {
    }

    /**
     * Every value after the two currencies is positional: buy, sell, then the national bank value,
     * change and date, then the BCSE value, change and date. Swapping two doubles compiles without
     * error, so keep this order in every call.
     */
    public BestRates(Currency fromCurrency, Currency toCurrency, double buyValue, double sellValue,
                     double nbValue, double nbChange, Date nbDate,
                     double bcseValue, double bcseChange, Date bcseDate,
                     City city
    ) {
        this.mFromCurrency = fromCurrency;
        this.mToCurrency = toCurrency;
        this.mBuyValue = buyValue;
        this.mSellValue = sellValue;
        this.mNbValue = nbValue;
        this.mNbChange = nbChange;
        this.mNbDate = nbDate;
        this.mBCSEValue = bcseValue;
        this.mBCSEChange = bcseChange;
        this.mBCSEDate = bcseDate;
        this.mCity = city;
    }

    public Currency getFromCurrency() {
        return mFromCurrency;
    }

    public Currency getToCurrency() {
        return mToCurrency;
    }

    @Override
    public BestRates fromJson(JSONObject json) throws JSONException  {
        // The target currency is built from the "nationalCurrencyId" value. When a date string
        // does not parse, the date falls back to new Date(0L), time zero, instead of failing the
        // whole object; the other keys still throw JSONException when missing.
        return new BestRates(
                new Currency(json.getString("currencyCode")),
                new Currency(json.getString("nationalCurrencyId")),
                json.getDouble("buy"),
                json.getDouble("sell"),
                json.getDouble("nb"),
                json.getDouble("nb_diff"),
                DateUtils.parseDate(DATE_FORMAT, json.getString("nb_date")).orElse(new Date(0L)),
                json.getDouble("bcse_rate"),
                json.getDouble("bcse_diff"),
                DateUtils.parseDate(DATE_FORMAT, json.getString("bcse_date")).orElse(new Date(0L)),
                new City()
        );
    }

    public BestRates withCity(City city) {
        // Copies every field except mId, so the result has a null id like a freshly parsed object.
        return new BestRates(
                mFromCurrency,
                mToCurrency,
                mBuyValue,
                mSellValue,
                mNbValue,
                mNbChange,
                mNbDate,
                mBCSEValue,
                mBCSEChange,
                mBCSEDate,
                city
        );
    }

    public Date getNbDate() {
        return mNbDate;
    }

    public double getNbValue() {
        return mNbValue;
    }

    public double getNbChange() {
        return mNbChange;
    }

    public Date getBCSEDate() {
        return mBCSEDate;
    }

    public double getBCSEValue() {
        return mBCSEValue;
    }

    public double getBCSEChange() {
        return mBCSEChange;
    }

    public double getBuyValue() {
        return mBuyValue;
    }

    public double getSellValue() {
        return mSellValue;
    }

    @Override
    public String toString() {
        // The "\\" literal is a single backslash, so sell 2.1 and buy 2.05 print as "2.1\2.05 - "
        // followed by the currency and then the city inside "  (" and " )".
        return mSellValue + "\\" + mBuyValue + " - " + mFromCurrency + "  (" + mCity + " )";
    }
}
