/*
 * Parcelable description of one input field in a credit application form: its key, title, hints,
 * required flag, error hint, optional selectable values, child value groups keyed by string, a
 * parent key and a value. The constructor turns the raw type and input-type codes into enum
 * constants. writeToParcel and the private Parcel constructor form a pair that must write and read
 * every field in the same order. Identity is the key alone, and equals and hashCode ignore every
 * other field. The error hint is the only field that can change after construction.
 */
package by.dalviria.finance.android.ui.fragments.credit.application.data;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.shared.util.CollectionUtils;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchemeParameter implements Parcelable {

    private final String mKey;

    private final String mAdditionalKey;

    private final String mTitle;

    private final SchemeParameterType mType;

    private final SchemeParameterInputType mInputType;

    private final Map<String, String> mHint;

    private final SelectMenuItem[] mValues;

    private final String mDetail;

    private final boolean mIsRequired;

    /**
     * Not final: setErrorHint can replace it after construction, and the current text is what
     * writeToParcel sends.
     */
    private String mErrorHint;

    private final Map<String, SelectMenuItem[]> mChildValues;

    private final String mParentKey;

    private final String mValue;

    public SchemeParameter(final String key,
                           final String additionalKey,
                           final boolean isRequired,
                           final String title,
                           final String type,
                           final String inputType,
                           final Map<String, String> hints,
                           final String errorHint,
                           final String detail,
                           final SelectMenuItem[] values,
                           final Map<String, SelectMenuItem[]> childValues,
                           final String parentKey,
                           final String value) {
        mKey = key;
        mAdditionalKey = additionalKey;
        mTitle = title;
        mIsRequired = isRequired;
        mType = SchemeParameterType.byCode(type);
        // An unknown or null input-type code yields SchemeParameterInputType.NONE.
        mInputType = SchemeParameterInputType.byCode(inputType);
        mHint = hints;
        mErrorHint = errorHint;
        mValues = values;
        mChildValues = childValues;
        mDetail = detail;
        mParentKey = parentKey;
        mValue = value;
    }

    public Map<String, String> getHint() {
        return mHint;
    }

    public String getDetail() {
        return mDetail;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public String getKey() {
        return mKey;
    }

    public String getAdditionalKey() {
        return mAdditionalKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public SchemeParameterType getType() {
        return mType;
    }

    public SchemeParameterInputType getInputType() {
        return mInputType;
    }

    public SelectMenuItem[] getValues() {
        return mValues;
    }

    public String getValue() {
        return mValue;
    }

    public Map<String, SelectMenuItem[]> getChildValues() {
        return mChildValues;
    }

    /**
     * Returns true as soon as one child entry's array counts as empty by CollectionUtils.isEmpty;
     * an empty map gives false.
     */
    public boolean hasEmptyValueInChildValues() {
        for (String key : mChildValues.keySet()) {
            if (CollectionUtils.isEmpty(mChildValues.get(key))) {
                return true;
            }
        }

        return false;
    }

    public String getParentKey() {
        return mParentKey;
    }

    public String getErrorHint() {
        return mErrorHint;
    }

    public void setErrorHint(final String errorHint) {
        mErrorHint = errorHint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        // The input type is sent as its InputType flag value and rebuilt with byType; each
        // constant has distinct flags, and NONE uses -1.
        dest.writeInt(mInputType.getType());

        // A size of -1 marks a null hint map, and the reader checks for it before reading a map.
        if (mHint == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mHint.size());
            dest.writeMap(mHint);
        }

        dest.writeByte((byte) (mIsRequired ? 1 : 0));
        dest.writeString(mErrorHint);

        dest.writeString(mDetail);

        // The length written first only tells the reader whether an array follows, since
        // writeTypedArray stores its own length and createTypedArray reads it.
        if (mValues != null) {
            dest.writeInt(mValues.length);
            dest.writeTypedArray(mValues, flags);
        } else {
            dest.writeInt(-1);
        }

        // The type is sent as its id and rebuilt with SchemeParameterType.byId.
        dest.writeInt(mType.getId());

        dest.writeString(mParentKey);

        // Child values go as a count followed by that many key and array pairs, in the map's
        // iteration order.
        dest.writeInt(mChildValues.size());

        for (String key : mChildValues.keySet()) {
            dest.writeString(key);
            dest.writeTypedArray(mChildValues.get(key), flags);
        }

        // The keys and the value are written last, so the constructor below reads them last too.
        dest.writeString(mKey);
        dest.writeString(mAdditionalKey);
        dest.writeString(mValue);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing either side alone
     * shifts every following read.
     */
    private SchemeParameter(Parcel in) {
        mTitle = in.readString();
        mInputType = SchemeParameterInputType.byType(in.readInt());

        final int hintsSize = in.readInt();
        if (hintsSize > -1) {
            // The written size only sets the initial capacity; readMap fills the entries.
            mHint = new HashMap<>(hintsSize);
            in.readMap(mHint, Map.class.getClassLoader());
        } else {
            mHint = null;
        }

        mIsRequired = in.readByte() != 0;
        mErrorHint = in.readString();

        mDetail = in.readString();

        final int valuesLength = in.readInt();
        if (valuesLength > -1) {
            mValues = in.createTypedArray(SelectMenuItem.CREATOR);
        } else {
            mValues = null;
        }

        mType = SchemeParameterType.byId(in.readInt());
        mParentKey = in.readString();

        final int childValuesLength = in.readInt();
        // A LinkedHashMap keeps the child groups in the order they were written.
        mChildValues = new LinkedHashMap<>(childValuesLength);

        for (int i = 0; i < childValuesLength; i++) {
            mChildValues.put(in.readString(), in.createTypedArray(SelectMenuItem.CREATOR));
        }

        mKey = in.readString();
        mAdditionalKey = in.readString();
        mValue = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SchemeParameter that = (SchemeParameter) o;
        // Only the key decides equality, which lets ParametersStorageable drop a second scheme
        // with the same key.
        return mKey.equals(that.mKey);
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mKey", mKey)
                .add("mAdditionalKey", mAdditionalKey)
                .add("mTitle", mTitle)
                .add("mIsRequired", mIsRequired)
                .add("mType", mType)
                .add("mHint", mHint)
                .add("mErrorHint", mErrorHint)
                .add("mDetail", mDetail)
                .add("mValues", Arrays.toString(mValues))
                .add("mChildValues", mChildValues)
                .add("mParentKey", mParentKey)
                .toString();
    }

    public static final Creator<SchemeParameter> CREATOR = new Creator<SchemeParameter>() {
        @Override
        public SchemeParameter createFromParcel(Parcel source) {
            return new SchemeParameter(source);
        }

        @Override
        public SchemeParameter[] newArray(int size) {
            return new SchemeParameter[size];
        }
    };

}
