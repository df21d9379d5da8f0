/*
 * Shows cached cross-rate rows in a list, one item per row, with the place name, a formatted
 * update time and the formatted rate. The column positions are looked up once and reused for every
 * bound row.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.crossrates.banks;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.utils.FormatUtils;

import java.util.Date;

public class BanksCrossRatesCursorAdapter extends CursorAdapter {

    /**
     * These indexes come from the cursor given to the constructor. Any cursor swapped in later
     * must have the same column layout, or the reads fail; getColumnIndex returns -1 for a missing
     * column.
     */
    private final int mPlaceNameIndex;
    private final int mUpdatedIndex;
    private final int mRateIndex;

    public BanksCrossRatesCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        mPlaceNameIndex = cursor.getColumnIndex("name");
        mUpdatedIndex = cursor.getColumnIndex("update_time");
        mRateIndex = cursor.getColumnIndex("rate");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.list_item_banks_cross_rate, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.placeNameTextView)).setText(cursor.getString(mPlaceNameIndex));
        ((TextView) view.findViewById(R.id.updatedTextView)).setText(FormatUtils.formatActualTime(context, new Date(cursor.getLong(mUpdatedIndex))));
        ((TextView) view.findViewById(R.id.rateTextView)).setText(FormatUtils.formatCrossRate(cursor.getDouble(mRateIndex)));
    }
}
