/*
 * Parcelable value for one result entry of a credit application: a bank string, a description and
 * a success flag. Equality and hashing use only the bank and the flag, so two entries that differ
 * only in description count as equal, for example in list lookups or sets.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

public class CreditApplicationResult implements Parcelable {

    private final String mBank;

    private final String mDescription;

    private final boolean mIsSuccess;

    public CreditApplicationResult(String bank, String description, boolean isSuccess) {
        mBank = bank;
        mDescription = description;
        mIsSuccess = isSuccess;
    }

    public String getBank() {
        return mBank;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CreditApplicationResult that = (CreditApplicationResult) o;
        // The description is left out of the comparison, and hashCode below uses the same two
        // fields, so equal objects hash alike.
        return mIsSuccess == that.mIsSuccess && mBank.equals(that.mBank);
    }

    @Override
    public int hashCode() {
        int result = mBank.hashCode();
        result = 31 * result + (mIsSuccess ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mBank", mBank)
                .add("mDescription", mDescription)
                .add("mIsSuccess", mIsSuccess)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order bank, description, flag, and the Parcel constructor must
        // read them back in exactly this order.
        dest.writeString(mBank);
        dest.writeString(mDescription);
        // The flag travels as a byte, 1 for true and 0 for false; on reading, any nonzero byte
        // becomes true.
        dest.writeByte((byte) (mIsSuccess ? 1 : 0));
    }

    private CreditApplicationResult(Parcel in) {
        mBank = in.readString();
        mDescription = in.readString();
        mIsSuccess = in.readByte() != 0;
    }

    public static final Creator<CreditApplicationResult> CREATOR = new Creator<CreditApplicationResult>() {
        @Override
        public CreditApplicationResult createFromParcel(Parcel source) {
            return new CreditApplicationResult(source);
        }

        @Override
        public CreditApplicationResult[] newArray(int size) {
            return new CreditApplicationResult[size];
        }
    };
}
