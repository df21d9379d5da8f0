/*
 * Models a currency row in "currencies", keyed by a string id and carrying display strings, a flag
 * image path, a unit amount, a status, a scale, a sort order and a bitmask of the screens that
 * show it. The main constructor derives the default visibility bits from the
 * CurrenciesDefaults.VisibleItems code lists, so both the predefined constants and JSON-parsed
 * currencies start with those defaults. Equality and hashing use the code, falling back to the id,
 * and compareTo sorts by mOrder. The MenuItem id() is a per-object counter value, not the database
 * id, and it survives a Parcel round trip.
 */
package by.dalviria.finance.android.orm.entities;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.finance.android.core.db.CurrenciesDefaults;
import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.db.LongToIntegerPersister;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.finance.android.ui.utils.FormatUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines currency by code and other properties
 */
@DatabaseTable(tableName = "currencies")
public class Currency implements Parcelable, JsonParsable<Currency>, MenuItem, Serializable, Comparable<Currency> {

    /**
     * The column name equals the Java field name, so queries can refer to it by this constant.
     */
    public static final String FIELD_NAME = "mName";
    //Parameters for mVisibility
    public static class VisibilityMasks {
        public static final int NB_RATES_CONVERTER = 1;
        public static final int CHARTS = 1 << 1;
        public static final int BEST_RATES = 1 << 2;
        public static final int WIDGET = 1 << 3;
        public static final int BEST_RATES_CONVERTER = 1 << 4;
    }
    //For order
    public static class OrderOffset {
        public static final int NB_RATES_CONVERTER = 0;
        public static final int CHARTS = 8;
        public static final int BEST_RATES = 16;
        public static final int WIDGET = 24;
        public static final int BEST_RATES_CONVERTER = 32;
    }
    private static final int ORDER_BITS = 8;
    /**
     * (1 << 8) - 1 = 255, the mask for one 8-bit order field.
     */
    public static final int ORDER_MASK = (1 << ORDER_BITS) - 1;
    /**
     * Shared by all instances; incrementAndGet makes the first value 1, and each construction,
     * including ORM and parcel creation, takes the next number.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    //static predefined currencies
    public static final Currency USD = new Currency("USD", "USD", "Доллар США", "доллар США",
            "доллар", "http://img.rates.example/i/icons/android/us.png", 1, 1, 4);
    public static final Currency BYR = new Currency("BYR", "BYR", "Белорусский рубль", "белорусский рубль",
            "рубль", "http://img.rates.example/i/icons/android/by.png", 1, 1, 4);
    public static final Currency BYN = new Currency("BYN", "BYN", "Белорусский рубль", "белорусский рубль",
            "рубль", "http://img.rates.example/i/icons/android/by.png", 1, 1, 4);

    public static final Currency EUR = new Currency("EUR", "EUR", "Евро", "евро",
            "евро", "http://img.rates.example/i/icons/android/europeanunion.png", 1, 1, 4);
    public static final Currency RUB = new Currency("RUB", "RUB", "Русский рубль", "российский рубль",
            "рубль", "http://img.rates.example/i/icons/android/ru.png", 1, 1, 4);


    /**
     Unique for every object each time again starting from {@link Currency#COUNTER}
     Uses for create views & etc
     Not for writing to database
     **/
    private int mUniqueId = COUNTER.incrementAndGet();

    //Database Columns
    @DatabaseField(columnName = Fields.ID, canBeNull = false, id = true)
    private String mId;

    @DatabaseField(columnName = FIELD_NAME, canBeNull = false)
    private String mName;

    @DatabaseField(canBeNull = false)
    private String mCode;

    @DatabaseField(columnName = Fields.AMOUNT)
    private int mAmount;

    @DatabaseField(columnName = Fields.FLAG)
    private String mFlag;

    @DatabaseField(columnName = Fields.PLURAL)
    private String mPlural;

    @DatabaseField(columnName = Fields.PLURAL_SHORT)
    private String mPluralShort;

    /**
     * Stored through LongToIntegerPersister rather than the default mapping for long.
     */
    @DatabaseField(columnName = Fields.ORDER, persisterClass = LongToIntegerPersister.class)
    private long mOrder;

    @DatabaseField(columnName = Fields.VISIBILITY)
    private int mVisibility;

    @DatabaseField(columnName = Fields.STATUS)
    private int mStatus;

    @DatabaseField(columnName = Fields.SCALE)
    private int mScale;

    //Constructors
    public Currency() {
    }

    public Currency(final String id) {
        // Fills code, name and both plural forms with the id, and uses a fixed flag path with
        // amount 1, status 1 and scale 4. ExchangeRate.fromJson uses it to build currency
        // references that carry only an id.
        this(id, id, id, id, id, "http://img.rates.example/i/icons/android/sdr.png", 1, 1, 4);
    }

    public Currency(final String id, final String code, final String name, final String plural, final String pluralShort, final String flag,
            final int amount, final int status, final int scale) {

        mId = id;
        mCode = code;
        mName = name;
        mPlural = plural;
        mPluralShort = pluralShort;
        mFlag = flag;
        mAmount = amount;
        mStatus = status;
        mScale = scale;

        //Visibility flags
        if(CurrenciesDefaults.VisibleItems.getConverter().contains(mCode)) {
            mVisibility |= VisibilityMasks.NB_RATES_CONVERTER | VisibilityMasks.BEST_RATES_CONVERTER;
        }
        if(CurrenciesDefaults.VisibleItems.getCharts().contains(mCode)) {
            mVisibility |= VisibilityMasks.CHARTS;
        }
        if(CurrenciesDefaults.VisibleItems.getBestRates().contains(mCode)) {
            mVisibility |=  VisibilityMasks.BEST_RATES ;
        }
        if(CurrenciesDefaults.VisibleItems.getWidget().contains(mCode)) {
            mVisibility |=  VisibilityMasks.WIDGET;
        }
    }

    public Currency(final String code, final String name, final String flag, final int visibility) {
        this(code, code, name, code, code, flag, 1, 1, 4);
        // Replaces the mask computed from CurrenciesDefaults, so the defaults are discarded in
        // favour of the caller's bits.
        mVisibility = visibility;
    }
    //Getters
    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPlural() {
        return mPlural;
    }

    public String getPluralShort() {
        return mPluralShort;
    }

    public String getCode() {
        return mCode;
    }

    //Flag image path
    public String getFlagPath() {
        return mFlag;
    }

    //Units
    public int getAmount() {
        return mAmount;
    }

    //Status
    public int getStatus() {
        return mStatus;
    }

    //Implementation of JsonParsable
    @Override
    public Currency fromJson(final JSONObject obj) throws JSONException {
        // Every key is required, and one missing or mistyped key throws after the class, the
        // exception and the raw JSON are logged.
        try {
            return new Currency(
                    obj.getString("id"),
                    obj.getString("code"),
                    obj.getString("name"),
                    obj.getString("plural"),
                    obj.getString("plural_short"),
                    obj.getString("flag"),
                    obj.getInt("amount"),
                    obj.getInt("status"),
                    obj.getInt("scale")
            );
        } catch (JSONException e) {
            Logger.e(getClass(), "fromJson");
            Logger.e(e.toString());
            Logger.e(obj.toString());
            throw e;
        }
    }

    @Override
    public int id() {
        // Differs between two objects that are equal by code, so it identifies this instance
        // rather than the currency.
        return mUniqueId;
    }

    @Override
    public String title() {
        // The display text is built by FormatUtils from this currency's fields.
        return FormatUtils.fullCurrencyDescription(this);
    }
    //Other
    public void setOrder(long order) {
        mOrder = order;
    }

    public long getOrder() {
        return mOrder;
    }

    public int getScale() {
        return mScale;
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    public int getVisibility() {
        return mVisibility;
    }

    @Override
    public String toString() {
        return getCode() + "[" + getId() + "]";
    }

    //Object
    @Override
    public int hashCode() {
        // Uses the code when set and the id otherwise, matching equals, which compares codes
        // whenever both are non-null.
        return mCode != null ? mCode.hashCode() : mId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // When both codes are set, the codes decide; otherwise the ids are compared. For example
        // Currency("USD") equals the USD constant because both codes are "USD". A non-Currency
        // argument falls back to identity comparison.
        return obj instanceof Currency
                ? getCode() != null && ((Currency) obj).getCode() != null ?
                getCode().equals(((Currency) obj).getCode())
                : getId().equals(((Currency) obj).getId())
                : super.equals(obj);
    }

    //Parcelable
    protected Currency(Parcel in) {
        // Fields are read in the order writeToParcel writes them.
        this();
        mId = in.readString();
        mName = in.readString();
        mCode = in.readString();
        mAmount = in.readInt();
        mFlag = in.readString();
        mPlural = in.readString();
        mPluralShort = in.readString();
        // Overwrites the counter value that this() just took, so the copy keeps the sender's id()
        // while the counter still advances.
        mUniqueId = in.readInt();
        mOrder = in.readLong();
        mVisibility = in.readInt();
        mStatus = in.readInt();
        mScale = in.readInt();
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(final Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(final int size) {
            return new Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor field by field; adding a field means
        // inserting it at the same position in both methods.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mCode);
        dest.writeInt(mAmount);
        dest.writeString(mFlag);
        dest.writeString(mPlural);
        dest.writeString(mPluralShort);
        dest.writeInt(mUniqueId);
        dest.writeLong(mOrder);
        dest.writeInt(mVisibility);
        dest.writeInt(mStatus);
        dest.writeInt(mScale);
    }

    //Sort order
    @Override
    public int compareTo(Currency currency) {
        // Sorts ascending by mOrder; different currencies with equal orders compare as 0.
        return Long.compare(mOrder, currency.mOrder);
    }
}
