/*
 * Holds one cross rate between two currencies for a city, stored in the best_cross_rates table
 * through ORMLite and built from JSON. fromJson reads only the two currency codes and the rate and
 * attaches an empty City, so callers set the real city afterwards with withCity. withFromCurrency,
 * withToCurrency and withCity each return a new object and leave this one unchanged.
 */
package by.dalviria.finance.android.data;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.orm.entities.Currency;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "best_cross_rates")
public class BestCrossRates implements JsonParsable<BestCrossRates>, Serializable {
    /**
     * Neither constructor sets this, so it stays null until ORMLite assigns the generated value on
     * insert; the with methods do not copy it either.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Long mId;

    @DatabaseField(columnName = "from_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mFromCurrency;

    @DatabaseField(columnName = "to_currency", foreign = true, foreignAutoRefresh = true)
    private Currency mToCurrency;

    @DatabaseField(columnName = "rate")
    private double mRate;

    /**
     * Without foreignAutoRefresh, a row read back carries a City with only its id filled in.
     */
    @DatabaseField(columnName = "city_id", foreign = true)
    private City mCity;

    /**
     * ORMLite needs a no-argument constructor to build instances from rows.
     */
    public BestCrossRates() {
    }

    public BestCrossRates(Currency fromCurrency, Currency toCurrency, double rate, City city) {
        this.mFromCurrency = fromCurrency;
        this.mToCurrency = toCurrency;
        this.mRate = rate;
        this.mCity = city;
    }

    @Override
    public BestCrossRates fromJson(JSONObject json) throws JSONException {
        // Ignores this instance's fields and returns a new object; a missing or non-numeric key
        // makes getString or getDouble throw JSONException.
        return new BestCrossRates(
                new Currency(json.getString("fromCurrencyCode")),
                new Currency(json.getString("toCurrencyCode")),
                json.getDouble("rate"),
                new City()
        );
    }

    public BestCrossRates withFromCurrency(Currency currency) {
        return new BestCrossRates(currency, mToCurrency, mRate, mCity);
    }

    public BestCrossRates withToCurrency(Currency currency) {
        return new BestCrossRates(mFromCurrency, currency, mRate, mCity);
    }

    public BestCrossRates withCity(City city) {
        return new BestCrossRates(mFromCurrency, mToCurrency, mRate, city);
    }

    public double getRate() {
        return mRate;
    }

    public Currency getFromCurrency() {
        return mFromCurrency;
    }

    public Currency getToCurrency() {
        return mToCurrency;
    }
}
