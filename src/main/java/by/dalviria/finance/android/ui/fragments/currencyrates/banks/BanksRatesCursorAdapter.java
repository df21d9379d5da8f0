/*
 * Binds one row per bank of a rates cursor to a list item: the bank name, a formatted update time,
 * and buy and sell rates each formatted with the row's to_currency code. Column positions are
 * looked up once in the constructor from the cursor given there and are reused on every bind, so
 * any cursor swapped in later must carry the same column layout.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates.banks;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.shared.util.PriceFormatter;

import java.util.Date;

class BanksRatesCursorAdapter extends CursorAdapter {

    private final int mBankNameIndex;
    private final int mUpdatedIndex;
    private final int mSellRateIndex;
    private final int mBuyRateIndex;
    private final int mAmountIndex;
    private final int mToCurrencyIndex;

    /**
     * Registers a content observer on the cursor so the list can react to data changes;
     * getColumnIndex yields -1 for any column the query did not select.
     */
    BanksRatesCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);

        mBankNameIndex = cursor.getColumnIndex("name");
        mUpdatedIndex = cursor.getColumnIndex("update_time");
        mSellRateIndex = cursor.getColumnIndex("sellRate");
        mBuyRateIndex = cursor.getColumnIndex("buyRate");
        mAmountIndex = cursor.getColumnIndex("mAmount");
        mToCurrencyIndex = cursor.getColumnIndex("to_currency");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A null parent means the inflated row gets no layout params from the list; rows are then
        // filled and refilled through bindView.
        return View.inflate(context, R.layout.list_item_bank_rate, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView placeNameTextView = (TextView) view.findViewById(R.id.placeNameTextView);
        placeNameTextView.setText(cursor.getString(mBankNameIndex));

        TextView updatedTextView = (TextView) view.findViewById(R.id.updatedTextView);
        // update_time is read as epoch milliseconds, which is what java.util.Date expects.
        updatedTextView.setText(FormatUtils.formatActualTime(context, new Date(cursor.getLong(mUpdatedIndex))));

        TextView buyRateTextView = (TextView) view.findViewById(R.id.buyRateTextView);
        buyRateTextView.setText(PriceFormatter.format(cursor.getDouble(mBuyRateIndex),
                cursor.getString(mToCurrencyIndex)));

        TextView sellRateTextView = (TextView) view.findViewById(R.id.sellRateTextView);
        sellRateTextView.setText(PriceFormatter.format(cursor.getDouble(mSellRateIndex),
                cursor.getString(mToCurrencyIndex)));
    }
}
