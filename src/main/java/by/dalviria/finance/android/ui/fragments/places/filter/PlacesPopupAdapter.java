/*
 * Shows MenuItem rows as CheckableItem views and keeps its own mutable checked list apart from the
 * displayed items. Each toggle adds or removes its item and then passes the whole checked list to
 * the listener. checkAll and unCheckAll replace the list and redraw every row from it.
 */
package by.dalviria.finance.android.ui.fragments.places.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.ratesmap.MenuItem;
import by.dalviria.finance.android.ui.widget.CheckableItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PlacesPopupAdapter<Item extends MenuItem> extends ArrayAdapter<Item> {

    private final List<Item> mOrigin;
    private final int mLayoutId;
    private List<Item> mChecked;

    private final OnCheckedDataChangedListener<Item> mOnCheckedDataChangedListener;

    public PlacesPopupAdapter(Context context,
                              List<Item> list,
                              List<Item> checked,
                              OnCheckedDataChangedListener<Item> onCheckedDataChangedListener) {
        this(context, R.layout.list_item_filter_popup, list, checked, onCheckedDataChangedListener);
    }

    public PlacesPopupAdapter(Context context,
                              int layoutId,
                              List<Item> list,
                              List<Item> checked,
                              OnCheckedDataChangedListener<Item> onCheckedDataChangedListener) {
        super(context, layoutId, R.id.checkable_item_title, list);
        // An unmodifiable view of the items, kept so checkAll can copy the full set.
        mOrigin = Collections.unmodifiableList(list);
        mLayoutId = layoutId;
        // Copied so toggles change the adapter's list, not the caller's.
        mChecked = new ArrayList<>(checked);
        mOnCheckedDataChangedListener = onCheckedDataChangedListener;
    }

    /**
     * Returns the live list itself. checkAll and unCheckAll swap in a new list, so an earlier
     * reference no longer follows later changes.
     */
    public Collection<Item> getCheckedList() {
        return mChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getItem(position), convertView);
    }

    private View getView(final Item item, View convertView) {
        CheckableItem view;
        if (convertView == null) {
            // The inflated layout's root must be a CheckableItem, because the result is cast
            // directly.
            view = (CheckableItem) View.inflate(getContext(), mLayoutId, null);
        } else {
            view = (CheckableItem) convertView;
        }
        view.setText(item.title());
        // The checked state is decided by list membership, which uses the items' equals.
        view.setChecked(mChecked.contains(item));
        // The listener is set again on every bind, so a reused view reports its current item, not
        // the one it showed before.
        view.setOnCheckedListener((isChecked) -> {
            if (isChecked) {
                mChecked.add(item);
            } else {
                mChecked.remove(item);
            }
            // The listener receives the adapter's live checked list, not a copy.
            mOnCheckedDataChangedListener.onCheckedListChanged(mChecked);
        });
        return view;
    }

    public void checkAll() {
        // A fresh copy of every original item, so later toggles do not touch mOrigin.
        mChecked = new ArrayList<>(mOrigin);
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        mChecked = new ArrayList<>();
        notifyDataSetChanged();

    }

    public interface OnCheckedDataChangedListener<Item> {

        void onCheckedListChanged(List<Item> list);
    }
}
