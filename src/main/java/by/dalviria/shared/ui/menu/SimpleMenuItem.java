/*
 * Menu entry of type ITEM that opens a fragment class with an optional argument bundle, shown with
 * a title and an optional icon. Equality and hashing use only the id and the fragment class, so
 * MenuAdapter.selectItem finds an entry by these even when its icon, title or extras differ.
 * writeToParcel and the parcel constructor use the same field order.
 */
package by.dalviria.shared.ui.menu;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import by.dalviria.shared.ui.fragment.TutBaseFragment;

public class SimpleMenuItem implements ItemInfo, FragmentInfo {

	private final int iconResId;
	private final String title;
	private final Class<? extends TutBaseFragment> itemClass;
	private final Bundle extras;
	private final String id;

	public SimpleMenuItem(Class<? extends TutBaseFragment> itemClass, String id) {
		// Gives an empty title, icon 0 (which the adapter hides) and null extras.
		this(0, "", itemClass, null, id);
	}

	public SimpleMenuItem(int iconResId, String title, Class<? extends TutBaseFragment> itemClass, String id) {
		this(iconResId, title, itemClass, null, id);
	}

	public SimpleMenuItem(int iconResId, String title, Class<? extends TutBaseFragment> itemClass, Bundle extras, String id) {
		this.iconResId = iconResId;
		this.title = title;
		this.itemClass = itemClass;
		this.extras = extras;
		this.id = id;
	}

	/**
	 * Reads must follow the order used by writeToParcel: int, string, serializable, bundle,
	 * string.
	 */
	private SimpleMenuItem(Parcel parcel) {
		iconResId = parcel.readInt();
		title = parcel.readString();
		// The fragment class travels as a serializable Class object, and the unchecked cast trusts
		// whatever the parcel holds.
		itemClass = (Class<? extends TutBaseFragment>) parcel.readSerializable();
		extras = parcel.readBundle(getClass().getClassLoader());
		id = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iconResId);
		dest.writeString(title);
		dest.writeSerializable(itemClass);
		dest.writeBundle(extras);
		dest.writeString(id);
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.ITEM;
	}

	@Override
	public Class<? extends TutBaseFragment> getFragmentClass() {
		return itemClass;
	}

	@Override
	public Bundle getArguments() {
		return extras;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (object == null || getClass() != object.getClass()) {
			return false;
		}

		SimpleMenuItem that = (SimpleMenuItem) object;

		// The id and fragment class must be non-null, since both equals and hashCode dereference
		// them.
		if (!id.equals(that.id)) {
			return false;
		}

		return itemClass.equals(that.itemClass);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal items always have equal hash codes.
		return 31 * id.hashCode() + itemClass.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SimpleMenuItem> CREATOR = new Parcelable.Creator<SimpleMenuItem>() {
		public SimpleMenuItem createFromParcel(Parcel parcel) {
			return new SimpleMenuItem(parcel);
		}

		public SimpleMenuItem[] newArray(int size) {
			return new SimpleMenuItem[size];
		}
	};
}
