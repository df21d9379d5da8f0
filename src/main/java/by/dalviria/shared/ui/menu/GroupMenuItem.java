/*
 * Parcelable menu group that holds a title, a list of child ItemInfo entries and a selected index.
 * The children are parcelled as one array and rebuilt through their own CREATORs, so any ItemInfo
 * type, nested groups included, can appear. Instances come only from a Parcel through CREATOR.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.Transformer;

import java.util.List;

public class GroupMenuItem implements ItemInfo {

    public static final Creator<GroupMenuItem> CREATOR = new Creator<GroupMenuItem>() {
        @Override
        public GroupMenuItem createFromParcel(Parcel in) {
            return new GroupMenuItem(in);
        }

        @Override
        public GroupMenuItem[] newArray(int size) {
            return new GroupMenuItem[size];
        }
    };

    private final List<ItemInfo> items;

    private final String title;

    private int selectedIndex;

    private GroupMenuItem(Parcel in) {
        // Each Parcelable read back is cast to ItemInfo; the read order of items, title,
        // selectedIndex matches writeToParcel.
        items = CollectionUtils.mapAll(in.readParcelableArray(ItemInfo.class.getClassLoader()),
                (Transformer<Parcelable, ItemInfo>) v -> ((ItemInfo)v));
        title = in.readString();
        selectedIndex = in.readInt();
    }

    @Override
    public ItemType getItemType() {
        return ItemType.GROUP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(items.toArray(new ItemInfo[items.size()]), flags);
        dest.writeString(title);
        dest.writeInt(selectedIndex);
    }

    public int getItemCount() {
        return items.size();
    }

    public ItemInfo getItem(int position) {
        // position must lie from 0 to getItemCount() - 1, as List.get requires.
        return items.get(position);
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public String getTitle() {
        return title;
    }
}
