/*
 * Models a bank row in the "banks" table, keyed by a numeric id and carrying a name, a city
 * reference and its Partnership rows. fromJson builds a bank with no city from a server object,
 * and withCity then gives a copy tied to a City. Equality and hashing depend only on the id, while
 * compareTo sorts alphabetically by name.
 */
package by.dalviria.finance.android.orm.entities;

import by.dalviria.finance.android.core.remote.protocol.JsonParsable;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "banks")
public class Bank implements JsonParsable<Bank>, MenuItem, Serializable, Comparable<Bank> {

    @DatabaseField(columnName = Fields.ID, id = true)
    private int mId;

    @DatabaseField(columnName = Fields.NAME)
    private String mName;

    /**
     * Eager loading means reading a bank also fetches all of its Partnership rows in the same
     * call.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Partnership> mPartners;

    @DatabaseField(columnName = Fields.CITY, foreign = true)
    private City mCity;

    public Bank() {
    }

    public Bank(int id) {
        super();
        mId = id;
    }


    public Bank(final int id, final String title) {
        // Delegates with a null city, so banks built this way carry no city until withCity is
        // used.
        this(id, title, null);
    }

    public Bank (final int id, final String title, City city ) {
        mId = id;
        mName = title;
        mCity = city;
    }


    /** Get bank id */
    @Override
    public int id() {
        return mId;
    }

    @Override
    public String title() {
        return mName;
    }

    public String name() {
        return mName;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        return mId + mName;
    }

    @Override
    public boolean equals(Object o) {
        // Two Banks with the same id are equal even when their names differ; a non-Bank argument
        // falls back to identity comparison.
        return o instanceof Bank
                ? mId == ((Bank) o).mId
                : super.equals(o);
    }

    @Override
    public Bank fromJson(final JSONObject json) throws JSONException {
        // The id is read from the top-level "bank_id" key and the name from the nested "bank"
        // object, and a missing key throws JSONException. The receiver is left unchanged, so it
        // acts only as a factory.
        return new Bank(
                json.getInt("bank_id"),
                json.getJSONObject("bank").getString("name"));
    }

    public Bank withCity(City city) {
        // Returns a new instance instead of changing this one; the partner collection is not
        // carried over.
        return new Bank(
                mId,
                mName,
                city
        );
    }

    @Override
    public int compareTo(Bank another) {
        // Orders alphabetically by name; a bank with a null name, such as one from the no-argument
        // constructor, makes this throw NullPointerException.
        return mName.compareTo(another.mName);
    }
}
