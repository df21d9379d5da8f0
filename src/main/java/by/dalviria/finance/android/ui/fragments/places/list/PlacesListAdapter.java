/*
 * Binds place rows from a cursor into list items showing the bank name, the address and, when the
 * shared places filter has a location, a formatted distance. The list fragment creates it with the
 * parent's filter, and CursorAdapter calls newView to inflate an item and bindView to fill it for
 * each row.
 */
package by.dalviria.finance.android.ui.fragments.places.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.fragments.places.PlacesFilter;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.widget.ListAdapter;

public class PlacesListAdapter extends CursorAdapter implements ListAdapter <Object> {
    private final PlacesFilter mFilter;
    private final int mAddressIndex;
    private final int mBankNameIndex;
    private final int mDistanceIndex;

    /**
     * Column indexes are looked up once, from the cursor given here, so any cursor swapped in
     * later must keep the same address, name and distance columns. The flag makes CursorAdapter
     * watch the cursor for content changes.
     */
    public PlacesListAdapter(PlacesFilter filter, Context context, Cursor c) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mFilter = filter;

        mAddressIndex = c.getColumnIndex("address");
        mBankNameIndex = c.getColumnIndex("name");
        mDistanceIndex = c.getColumnIndex("distance");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_place, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(mBankNameIndex));
        ((TextView) view.findViewById(R.id.address)).setText(cursor.getString(mAddressIndex));

        // Recycled item views keep their old text, so the no-location branch must blank the
        // distance. With a location, a column value of 0.0001 gives sqrt 0.01, and 0.01 × 6371 ×
        // 1000 = 63710 meters goes to formatDistance.
        if (mFilter.location().isPresent()) {
            // scale the distance column by the Earth's radius (6371 km) expressed in meters
            ((TextView) view.findViewById(R.id.distance)).setText(
                    FormatUtils.formatDistance(Math.sqrt(cursor.getDouble(mDistanceIndex)) * 6371.0 * 1000.0));
        } else {
            ((TextView) view.findViewById(R.id.distance)).setText("");
        }
    }
}
