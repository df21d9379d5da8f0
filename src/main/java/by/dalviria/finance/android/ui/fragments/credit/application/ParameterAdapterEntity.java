/*
 * Pairs a scheme parameter with the value entered for it and a prefix value, and makes the pair
 * Parcelable so Android can save it or pass it between components. The transformer builds
 * instances with their starting strings, and the credit step clears the value when the server
 * rejects the field. Equality and hash code look only at the scheme parameter.
 */
package by.dalviria.finance.android.ui.fragments.credit.application;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.finance.android.ui.fragments.credit.application.data.SchemeParameter;

import com.google.common.base.MoreObjects;

class ParameterAdapterEntity implements Parcelable {
    /**
     * Required by the Parcelable contract; Android uses it to rebuild single entities and arrays
     * of them from a Parcel.
     */
    public static final Parcelable.Creator<ParameterAdapterEntity> CREATOR = new Parcelable.Creator<ParameterAdapterEntity>() {
        @Override
        public ParameterAdapterEntity createFromParcel(Parcel source) {
            return new ParameterAdapterEntity(source);
        }

        @Override
        public ParameterAdapterEntity[] newArray(int size) {
            return new ParameterAdapterEntity[size];
        }
    };
    /**
     * Fixed for the entity's life and the only basis of equals and hashCode, so two entities with
     * different entered values still compare equal.
     */
    private final SchemeParameter mSchemeParameter;
    private String mReturnValue;
    private String mReturnValuePrefix;

    ParameterAdapterEntity(String pReturnValue, SchemeParameter pSchemeParameter, String pReturnValuePrefix) {
        mReturnValue = pReturnValue;
        mSchemeParameter = pSchemeParameter;
        mReturnValuePrefix = pReturnValuePrefix;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: value, scheme parameter, prefix;
     * changing one order without the other restores wrong fields.
     */
    private ParameterAdapterEntity(Parcel source) {
        mReturnValue = source.readString();
        mSchemeParameter = source.readParcelable(SchemeParameter.class.getClassLoader());
        mReturnValuePrefix = source.readString();
    }

    String getReturnValue() {
        return mReturnValue;
    }

    void setReturnValue(String mReturnValue) {
        this.mReturnValue = mReturnValue;
    }

    String getReturnValuePrefix() {
        return mReturnValuePrefix;
    }

    void setReturnValuePrefix(String mReturnValuePrefix) {
        this.mReturnValuePrefix = mReturnValuePrefix;
    }

    SchemeParameter getSchemeParameter() {
        return mSchemeParameter;
    }

    @Override
    public boolean equals(Object pO) {
        if (this == pO) return true;
        if (pO == null || getClass() != pO.getClass()) return false;
        ParameterAdapterEntity adapterEntity = (ParameterAdapterEntity) pO;
        // Null-safe comparison: two entities that both lack a scheme parameter are equal.
        return mSchemeParameter != null ? mSchemeParameter.equals(adapterEntity.mSchemeParameter) : adapterEntity.mSchemeParameter == null;
    }

    @Override
    public int hashCode() {
        return mSchemeParameter != null ? mSchemeParameter.hashCode() : 0;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mReturnValue", mReturnValue)
                .add("mReturnValuePrefix", mReturnValuePrefix)
                .add("mSchemeParameter", mSchemeParameter)
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mReturnValue);
        dest.writeParcelable(this.mSchemeParameter, 1);
        dest.writeString(this.mReturnValuePrefix);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
}
