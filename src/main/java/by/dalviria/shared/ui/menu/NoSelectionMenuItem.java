/*
 * Stands for "no selection". MenuAdapter.selectItem clears both indices when given it, and
 * getGroupItem returns it for -1 or out-of-range positions. It has no fields, so parceling writes
 * nothing and reading back builds a new instance.
 */
package by.dalviria.shared.ui.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class NoSelectionMenuItem implements ItemInfo {
	@Override
	public ItemType getItemType() {
		return ItemType.NO_SELECTION;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<NoSelectionMenuItem> CREATOR = new Parcelable.Creator<NoSelectionMenuItem>() {
		public NoSelectionMenuItem createFromParcel(Parcel parcel) {
			return new NoSelectionMenuItem();
		}

		public NoSelectionMenuItem[] newArray(int size) {
			return new NoSelectionMenuItem[size];
		}
	};
}
