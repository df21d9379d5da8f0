/*
 * Stores one sell/buy rate pair for a foreign currency against the national currency at a Place in
 * "exchange_rates", under a generated id. The place and both currencies are foreign references
 * that are refreshed automatically on read. fromJson yields a rate with no place and with
 * currencies that hold only ids; withPlace and withForeignCurrency return copies that attach the
 * resolved objects. The rate values feed sorting through Sortable, and getPosition gives a map
 * point from the place's geo point.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.finance.android.data.Sortable;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents exchange rate couple values
 * Each couple rates contains sell- and buy- values
 **/
@DatabaseTable(tableName = "exchange_rates")
public class ExchangeRate implements JsonParsable<ExchangeRate>, Sortable {
    //Database Columns
    @DatabaseField(columnName = Fields.ID, generatedId = true)
    private Long mId;

    /**
     * The column is declared not null, so a place must be attached with withPlace or setPlace
     * before a rate from fromJson can be stored.
     */
    @DatabaseField(columnName = Fields.PLACE, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Place mPlace;

    @DatabaseField(columnName = Fields.TO_CURRENCY, foreign = true, foreignAutoRefresh = true)
    private Currency mNationalCurrency;

    /**
     * Indexed so rows can be looked up by foreign currency.
     */
    @DatabaseField(columnName = Fields.FROM_CURRENCY, index = true, foreign = true, foreignAutoRefresh = true)
    private Currency mForeignCurrency;

    @DatabaseField(columnName = Fields.SELL_RATE)
    private Double mSellRate;

    @DatabaseField(columnName = Fields.BUY_RATE)
    private Double mBuyRate;

    @DatabaseField(columnName = Fields.UPDATE_TIME)
    private Date mUpdateTime;

    @DatabaseField(columnName = Fields.IS_OPENED)
    private int mIsOpened;

    //Constructors
    public ExchangeRate() {

    }

    /**
     * Leaves mId null so the ORM generates it on insert, and leaves mIsOpened at 0.
     */
    public ExchangeRate(final Place place, final Currency nationalCurrency, final Currency foreignCurrency,
            final double sellRate, final double buyRate, final Date updateTime) {
        this.mPlace = place;
        this.mNationalCurrency = nationalCurrency;
        this.mForeignCurrency = foreignCurrency;
        this.mSellRate = sellRate;
        this.mBuyRate = buyRate;
        this.mUpdateTime = updateTime;
    }

    private ExchangeRate(final Place place, final Currency nationalCurrency, final Currency foreignCurrency,
            final double sellRate, final double buyRate, final Date updateTime, final int isOpened) {
        mPlace = place;
        mNationalCurrency = nationalCurrency;
        mForeignCurrency = foreignCurrency;
        mSellRate = sellRate;
        mBuyRate = buyRate;
        mUpdateTime = updateTime;
        mIsOpened = isOpened;
    }

    public void setIsOpened(final int isOpened) {
        mIsOpened = isOpened;
    }
    //Getters & Setters
    public Long getId() {
        return mId;
    }

    public void setId(Long id) { mId = id; }

    /** Foreign currency, not base **/
    public Currency getForeignCurrency() {
        return mForeignCurrency;
    }

    /** National (base) currency **/
    public Currency getNationalCurrency() {
        return mNationalCurrency;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }
    //Sortable
    @Override
    public double getBuyValue() {
        // Unboxes the stored Double, so a null buy value throws NullPointerException here; the
        // same holds for getSellValue.
        return mBuyRate;
    }

    @Override
    public double getSellValue() {
        return mSellRate;
    }

    //Implementation of JsonParsable
    @Override
    public ExchangeRate fromJson(final JSONObject obj) throws JSONException {
        // Place is null and both currencies are built from ids alone; the "updateTime" value goes
        // through TimeUtils.secondsToMillis before it becomes a Date, and mIsOpened stays 0.
        return new ExchangeRate(null,
                new Currency(obj.getString("nationalCurrencyId")),
                new Currency(obj.getString("foreignCurrencyId")),
                obj.getDouble("sellRate"),
                obj.getDouble("buyRate"),
                new Date(TimeUtils.secondsToMillis(obj.getLong("updateTime")))
        );
    }

    //Other
    @Override
    public String toString() {
        // The Java literal "\\" yields a single backslash between the two rates.
        return mSellRate + "\\" + mBuyRate
                + " - " + mNationalCurrency + " " + mForeignCurrency + " (" + mPlace + " )";
    }

    /**
     * The copy keeps mIsOpened but not mId, so it has a null id.
     */
    public ExchangeRate withPlace(Place place) {
        return new ExchangeRate(
                place,
                mNationalCurrency,
                mForeignCurrency,
                mSellRate,
                mBuyRate,
                mUpdateTime,
                mIsOpened
        );
    }

    public ExchangeRate withForeignCurrency(Currency currency) {
        return new ExchangeRate(
                mPlace,
                mNationalCurrency,
                currency,
                mSellRate,
                mBuyRate,
                mUpdateTime,
                mIsOpened
        );
    }

    public LatLng getPosition(){
        if(getPlace() != null && getPlace().getGeoPoint() != null){
            return getPlace().getGeoPoint().toLatLng();
        } else {
            // Falls back to (0, 0) when there is no place or the place has no geo point.
            return new LatLng(0, 0);
        }
    }

}
