/*
 * Holds a currency status (numeric id plus display name) stored in "currency_status", parsed from
 * server JSON and passed between Android components as a Parcelable. The three constants are the
 * known status ids. Equality and hashing use the id alone. The parcel constructor must read the
 * fields in the order writeToParcel writes them: the int id first, then the string name.
 */
package by.dalviria.finance.android.orm.entities;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.finance.android.core.log.Logger;
import by.dalviria.finance.android.core.remote.protocol.JsonParsable;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines currency status
 **/
@DatabaseTable(tableName = "currency_status")
public class CurrenciesStatus implements Parcelable, JsonParsable<CurrenciesStatus>, Serializable {
    /**
     * Status ids; every predefined Currency constant passes 1 as its status.
     */
    public static final int NB_OFFICIAL_STATUS = 1;
    public static final int OTHER_OFFICIAL_STATUS = 2;
    public static final int NOT_OFFICIAL_STATUS = 3;
    //Database Columns
    @DatabaseField(columnName = Fields.ID, canBeNull = false, id = true)
    private int mId;
    @DatabaseField(columnName = Fields.NAME, canBeNull = false)
    private String mName;

    //Constructors
    public CurrenciesStatus() { super();}
    public CurrenciesStatus(int id) { this();
    mId = id; }

    public CurrenciesStatus(int id, String name) {
        this();
        this.mId = id;
        this.mName = name;
    }

    /**
     * Mirrors writeToParcel; reading the string before the int would corrupt both fields.
     */
    private CurrenciesStatus(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName != null ? mName : null;
    }

    //Object
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means an instance of a subclass is never equal to a plain
        // CurrenciesStatus, even with the same id.
        if (getClass() != obj.getClass())
            return false;
        final CurrenciesStatus other = (CurrenciesStatus) obj;
        return mId == other.mId;

    }

    @Override
    public int hashCode() {
        return this.mId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mId", mId)
                .add("mName", mName)
                .toString();
    }

    //JsonParsable
    @Override
    public CurrenciesStatus fromJson(JSONObject obj) throws JSONException {
        // On failure it logs the class, the exception and the raw JSON, then rethrows so the
        // caller still sees the parse error.
        try {
            return new CurrenciesStatus(
                    obj.getInt("id"),
                    obj.getString("name")
            );
        } catch (JSONException e) {
            Logger.e(getClass(), "fromJson");
            Logger.e(e.toString());
            Logger.e(obj.toString());
            throw e;
        }
    }

    //Parcelable
    public static final Creator<CurrenciesStatus> CREATOR = new Creator<CurrenciesStatus>() {
        @Override
        public CurrenciesStatus createFromParcel(final Parcel in) {
            return new CurrenciesStatus(in);
        }

        @Override
        public CurrenciesStatus[] newArray(final int size) {
            return new CurrenciesStatus[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
    }
}
