/*
 * Shows a popup menu built from an item array and reports the chosen item to a receiver. Each
 * item's id becomes its menu id, so a click is mapped back to its item by searching the array for
 * that id.
 */
package by.dalviria.finance.android.ui.utils;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

public class MenuUtils {

    public static <Item extends MenuItem> void showPopup(Context context, View anchorView, final Item[] items, final Item selected, final Receiver<Item> receiver) {
        // Anchors the popup with Gravity.START.
        showPopup(context, anchorView, Gravity.START, items, selected, receiver);
    }

    public static <Item extends MenuItem> void showPopup(Context context, View anchorView, int gravity, final Item[] items, final Item selected, final Receiver<Item> receiver) {
        PopupMenu menu = new PopupMenu(context, anchorView);
        menu.setGravity(gravity);
        Item selectedItem = null;
        Menu navigation = menu.getMenu();
        for (Item item : items) {
            // Matched with equals; if several items match, the last one is the one checked.
            if (item.equals(selected)) {
                selectedItem = item;
            }
            // Every entry is checkable, but only the selected entry gets a check mark.
            navigation.add(Menu.NONE, item.id(), Menu.NONE, item.title()).setCheckable(true);
        }
        menu.setOnMenuItemClickListener(clicked -> {
            // A click whose id matches no item returns false, leaving the event unconsumed.
            Maybe<Item> element = byId(items, clicked.getItemId());
            if (element.isPresent()) {
                receiver.receive(element.get());
                return true;
            }
            return false;
        });
        menu.show();
        // Without a match nothing is checked; otherwise the check mark is set on the shown menu
        // through the item's id.
        if (selectedItem != null) {
            menu.getMenu().findItem(selectedItem.id()).setChecked(true);
        }
    }

    /**
     * Linear search that returns the first item with the id, so duplicate ids resolve to the
     * earliest entry.
     */
    private static <Item extends MenuItem> Maybe<Item> byId(Item[] items, int id) {
        for (Item item : items) {
            if (item.id() == id) {
                return Maybe.of(item);
            }
        }
        return Maybe.empty();
    }
}
