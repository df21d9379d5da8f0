/*
 * Holds one bank's cross rate for a currency pair and city, stored in the bank_cross_rates table
 * and parsed from JSON. A parsed row has no currencies and a blank City; withCurrenciesAndCity
 * copies the bank, rate and time into a new instance that has the pair and city filled in. The
 * rate is reported as both buy and sell value for sorting.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.data.Sortable;
import by.dalviria.finance.android.orm.entities.Bank;
import by.dalviria.finance.android.orm.entities.Currency;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "bank_cross_rates")
public class BankCrossRates implements JsonParsable<BankCrossRates>, Sortable, Serializable {

    /**
     * Generated by the database on insert, so the constructors leave it null.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Long mId;

    @DatabaseField(columnName = "bank", foreign = true, foreignAutoRefresh = true)
    private Bank mBank;

    @DatabaseField(columnName = "to_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mToCurrency;

    @DatabaseField(columnName = "from_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mFromCurrency;

    @DatabaseField(columnName = "rate")
    private double mRate;

    @DatabaseField(columnName = "update_time")
    private Date mUpdateTime;

    /**
     * Declared foreign without auto-refresh, so a row read back carries a City with only its id
     * loaded.
     */
    @DatabaseField(columnName = "city_id", foreign = true)
    private City mCity;

    public BankCrossRates() {
    }

    /**
     * The target currency comes before the source here, which is the opposite of the order
     * withCurrenciesAndCity takes them in.
     */
    public BankCrossRates(Bank bank, Currency toCurrency, Currency fromCurrency, double rate, Date updateTime, City city) {
        mBank = bank;
        mToCurrency = toCurrency;
        mFromCurrency = fromCurrency;
        mRate = rate;
        mUpdateTime = updateTime;
        mCity = city;
    }

    public BankCrossRates withCurrenciesAndCity(Currency from, Currency to, City city) {
        // Swaps the arguments back to the constructor's order (to, then from). This returns a new
        // object and leaves this one unchanged.
        return new BankCrossRates(mBank, to, from, mRate, mUpdateTime, city);
    }

    @Override
    public BankCrossRates fromJson(JSONObject json) throws JSONException {
        // The bank id and name come from the nested "bank" object. "updateTime" holds seconds and
        // is turned into milliseconds for Date. Any missing key throws JSONException.
        return new BankCrossRates(
                new Bank(json.getJSONObject("bank").getInt("bank_id"), json.getJSONObject("bank").getString("name")),
                null,
                null,
                json.getDouble("rate"),
                new Date(TimeUtils.secondsToMillis(json.getLong("updateTime"))),
                new City()
        );
    }

    public Bank bank() {
        return mBank;
    }

    public Currency fromCurrency() {
        return mFromCurrency;
    }

    public Currency toCurrency() {
        return mToCurrency;
    }

    public double rate() {
        return mRate;
    }

    public Date updateTime() {
        return mUpdateTime;
    }

    /**
     * A cross rate has a single value, so buy and sell sorting both use the rate.
     */
    @Override
    public double getBuyValue() {
        return mRate;
    }

    @Override
    public double getSellValue() {
        return mRate;
    }
}
