/*
 * Parcelable header whose only state is the string resource id of its title; it writes that single
 * int and reads it back unchanged.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;
import android.support.annotation.StringRes;

/**
 * Header of a menu section, holding the resource id of its title.
 */
public class HeaderMenuItem implements ItemInfo {

    public static final Creator<HeaderMenuItem> CREATOR = new Creator<HeaderMenuItem>() {
        @Override
        public HeaderMenuItem createFromParcel(Parcel in) {
            return new HeaderMenuItem(in);
        }

        @Override
        public HeaderMenuItem[] newArray(int size) {
            return new HeaderMenuItem[size];
        }
    };

    private final int resId;

    /**
     * Stores the id itself; no string lookup happens here.
     */
    public HeaderMenuItem(@StringRes int title) {
        resId = title;
    }

    private HeaderMenuItem(Parcel in) {
        resId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.HEADER;
    }
}
