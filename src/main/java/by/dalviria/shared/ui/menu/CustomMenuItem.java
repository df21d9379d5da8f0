/*
 * Parcelable menu entry of type ITEM that names a fragment class, a title and a position, and
 * carries no arguments. It is built only by the private Parcel constructor, which is reached
 * through CREATOR.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;
import android.os.Parcel;

import by.dalviria.shared.ui.fragment.TutBaseFragment;

/**
 * Represents navigation menu item with custom behavior.
 */
public class CustomMenuItem implements ItemInfo, FragmentInfo {

    public static final Creator<CustomMenuItem> CREATOR = new Creator<CustomMenuItem>() {
        @Override
        public CustomMenuItem createFromParcel(Parcel in) {
            return new CustomMenuItem(in);
        }

        @Override
        public CustomMenuItem[] newArray(int size) {
            return new CustomMenuItem[size];
        }
    };

    private final String title;
    private final Class<? extends TutBaseFragment> fragmentClass;
    private final int position;

    /**
     * Order must match writeToParcel: title, fragment class, position.
     */
    private CustomMenuItem(Parcel in) {
        title = in.readString();
        //noinspection unchecked
        fragmentClass = (Class)in.readSerializable();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeSerializable(fragmentClass);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ITEM;
    }

    @Override
    public Class<? extends TutBaseFragment> getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public Bundle getArguments() {
        return null; // do not support this feature
    }

    public int getPosition() {
        return position;
    }
}
