package by.dalviria.shared.ui.menu;

import android.os.Parcelable;

/**
 * A parcelable menu item of a certain {@link ItemType}.
 */
public interface ItemInfo extends Parcelable {
    /**
     * The returned type tells callers which concrete item class they are holding.
     */
    ItemType getItemType();
}
