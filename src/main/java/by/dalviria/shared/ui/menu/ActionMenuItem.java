/*
 * Parcelable navigation-menu entry of type ACTION. It names a fragment class, an alternate
 * fragment class, a title, a subtitle, an argument bundle, an action id and a key. Instances are
 * rebuilt from a Parcel through CREATOR, which calls the private Parcel constructor. Equality and
 * hash code depend only on key and fragmentClass.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;
import android.os.Parcel;

import by.dalviria.shared.ui.fragment.TutBaseFragment;

/**
 * Represents navigation menu item with action.
 */
public class ActionMenuItem implements ItemInfo, FragmentInfo {

    public static final Creator<ActionMenuItem> CREATOR = new Creator<ActionMenuItem>() {
        @Override
        public ActionMenuItem createFromParcel(Parcel in) {
            return new ActionMenuItem(in);
        }

        @Override
        public ActionMenuItem[] newArray(int size) {
            return new ActionMenuItem[size];
        }
    };

    private final int actionId;
    private final String title;
    private final Class<? extends TutBaseFragment> fragmentClass;
    private final Class<? extends TutBaseFragment> alternateFragmentClass;
    private final String subtitle;
    private final String key;
    private final Bundle args;

    /**
     * Reads fields in the order writeToParcel writes them: action id, title, fragment class,
     * alternate class, subtitle, args, key. Changing one side without the other misreads every
     * later field.
     */
    private ActionMenuItem(Parcel in) {
        actionId = in.readInt();
        title = in.readString();
        //noinspection unchecked
        fragmentClass = (Class)in.readSerializable();
        //noinspection unchecked
        alternateFragmentClass = (Class)in.readSerializable();
        subtitle = in.readString();
        // Gives the bundle this class's loader for unparcelling its values.
        args = in.readBundle(getClass().getClassLoader());
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeString(title);
        // Class objects are Serializable, so both fragment classes are written with
        // writeSerializable.
        dest.writeSerializable(fragmentClass);
        dest.writeSerializable(alternateFragmentClass);
        dest.writeString(subtitle);
        dest.writeBundle(args);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.ACTION;
    }

    @Override
    public Class<? extends TutBaseFragment> getFragmentClass() {
        return fragmentClass;
    }

    public Class<? extends TutBaseFragment> getAlternateFragmentClass() {
        return alternateFragmentClass;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public Bundle getArguments() {
        return args;
    }

    /**
     * Title, subtitle, action id, arguments and alternate class are ignored, so two items with key
     * "a" and the same fragment class are equal even with different titles.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionMenuItem that = (ActionMenuItem)o;

        if (!key.equals(that.key)) return false;
        return fragmentClass.equals(that.fragmentClass);

    }

    @Override
    public int hashCode() {
        // key and fragmentClass must be non-null here.
        int result = key.hashCode();
        result = 31 * result + fragmentClass.hashCode();
        return result;
    }
}
