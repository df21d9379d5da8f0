/*
 * Parcelable menu divider with no state. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so each unparcelled divider is a new empty instance.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;

public class DividerMenuItem implements ItemInfo {

    /**
     * Ignores the parcel, since writeToParcel puts nothing in it.
     */
    public DividerMenuItem(Parcel in) {
        this();
    }

    public DividerMenuItem() {}

    @Override
    public ItemType getItemType() {
        return ItemType.DIVIDER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    public static final Creator<DividerMenuItem> CREATOR = new Creator<DividerMenuItem>() {
        @Override
        public DividerMenuItem createFromParcel(Parcel in) {
            return new DividerMenuItem(in);
        }

        @Override
        public DividerMenuItem[] newArray(int size) {
            return new DividerMenuItem[size];
        }
    };
}
