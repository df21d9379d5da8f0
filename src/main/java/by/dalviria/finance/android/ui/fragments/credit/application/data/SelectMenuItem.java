/*
 * Immutable menu entry with a code, a numeric id, a title and a short title that can travel
 * through an Android Parcel; two entries are the same entry when their codes are the same.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;

import com.google.common.base.MoreObjects;

public class SelectMenuItem implements Parcelable, MenuItem {

    private final String mCode;
    private final int mId;
    private final String mTitle;
    private final String mShortTitle;

    /**
     * The private Parcel constructor reads fields in the exact order writeToParcel writes them:
     * code, id, title, short title.
     */
    public static final Parcelable.Creator<SelectMenuItem> CREATOR = new Parcelable.Creator<SelectMenuItem>() {
        @Override
        public SelectMenuItem createFromParcel(Parcel p) {
            return new SelectMenuItem(p);
        }

        @Override
        public SelectMenuItem[] newArray(int size) {
            return new SelectMenuItem[size];
        }
    };

    public SelectMenuItem(String code, int id, String title, String shortTitle) {
        mCode = code;
        mId = id;
        mTitle = title;
        mShortTitle = shortTitle;
    }

    private SelectMenuItem(Parcel p) {
        mCode = p.readString();
        mId = p.readInt();
        mTitle = p.readString();
        mShortTitle = p.readString();
    }

    public String code() {
        return mCode;
    }

    @Override
    public int id() {
        return mId;
    }

    @Override
    public String title() {
        return mTitle;
    }

    public String shortTitle() {
        return mShortTitle;
    }

    /**
     * Equality and hashCode look only at mCode, so two items with the same code but different ids
     * or titles count as equal; both call methods on mCode directly and expect it to be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SelectMenuItem other = (SelectMenuItem) o;
        return mCode.equals(other.mCode);
    }

    @Override
    public int hashCode() {
        return mCode.hashCode();
    }

    @Override
    public String toString() {
        // The debug text lists the code, id and title; the short title is not included.
        return MoreObjects.toStringHelper(this).add("mCode", mCode).add("mId", mId).add("mTitle", mTitle).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is what the Parcel constructor reads back, so any field added or reordered
     * here must be changed there in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mShortTitle);
    }
}
