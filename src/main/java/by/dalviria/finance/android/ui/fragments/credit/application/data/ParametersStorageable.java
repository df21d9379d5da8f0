/*
 * Parcelable accumulator of bank names and scheme parameters that keeps each list free of
 * duplicates while keeping insertion order. The add methods skip values already present, and
 * writeToParcel and the private Parcel constructor move both lists in the same order.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParametersStorageable implements Parcelable {

    private final List<String> mBanks;

    private final List<SchemeParameter> mSchemes;

    public ParametersStorageable() {
        mBanks = new ArrayList<>();
        mSchemes = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers that modify it bypass the duplicate check in addBanks.
     */
    public List<String> getBanks() {
        return mBanks;
    }

    public void addBanks(String... banks) {
        for (String bank : banks) {
            if (!mBanks.contains(bank)) {
                mBanks.add(bank);
            }
        }
    }

    public List<SchemeParameter> getSchemes() {
        return mSchemes;
    }

    public void addSchemes(SchemeParameter... schemes) {
        for (SchemeParameter scheme : schemes) {
            // contains relies on SchemeParameter.equals, which compares keys only, so a later
            // scheme with a key already stored is dropped and the first one stays.
            if (!mSchemes.contains(scheme)) {
                mSchemes.add(scheme);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Banks go first, then schemes; createStringArrayList and createTypedArrayList read them
        // back in this order.
        dest.writeStringList(mBanks);
        dest.writeTypedList(mSchemes);
    }

    private ParametersStorageable(Parcel in) {
        mBanks = in.createStringArrayList();
        mSchemes = in.createTypedArrayList(SchemeParameter.CREATOR);
    }

    public static final Creator<ParametersStorageable> CREATOR = new Creator<ParametersStorageable>() {
        @Override
        public ParametersStorageable createFromParcel(Parcel source) {
            return new ParametersStorageable(source);
        }

        @Override
        public ParametersStorageable[] newArray(int size) {
            return new ParametersStorageable[size];
        }
    };
}
