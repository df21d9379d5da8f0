/*
 * Parcelable request body carrying two string-to-string maps, banks and schemes. Gson serializes
 * them under the JSON names banks and schemes via @SerializedName. The Parcel form writes each
 * map's size and then the map itself, banks first.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class SchemeParameterRequest implements Parcelable {

    @SerializedName("banks")
    private final Map<String, String> mBanks;

    @SerializedName("schemes")
    private final Map<String, String> mSchemes;

    /**
     * The maps are stored as given, with no copy.
     */
    public SchemeParameterRequest(Map<String, String> banks, Map<String, String> schemes) {
        mBanks = banks;
        mSchemes = schemes;
    }

    public Map<String, String> getBanks() {
        return mBanks;
    }

    public Map<String, String> getSchemes() {
        return mSchemes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mBanks", mBanks)
                .add("mSchemes", mSchemes)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both maps must be non-null before parcelling, because size is read from each.
        dest.writeInt(mBanks.size());
        dest.writeMap(mBanks);
        dest.writeInt(mSchemes.size());
        dest.writeMap(mSchemes);
    }

    private SchemeParameterRequest(Parcel in) {
        // The size read back only sets the initial HashMap capacity, and readMap then fills the
        // entries; banks must be read before schemes to match the writer.
        mBanks = new HashMap<>(in.readInt());
        in.readMap(mBanks, Map.class.getClassLoader());
        mSchemes = new HashMap<>(in.readInt());
        in.readMap(mSchemes, Map.class.getClassLoader());
    }

    public static final Creator<SchemeParameterRequest> CREATOR = new Creator<SchemeParameterRequest>() {
        @Override
        public SchemeParameterRequest createFromParcel(Parcel source) {
            return new SchemeParameterRequest(source);
        }

        @Override
        public SchemeParameterRequest[] newArray(int size) {
            return new SchemeParameterRequest[size];
        }
    };
}
