/*
 * Binds rows of a best-rates cursor to list items, each showing a currency code, an amount label,
 * buy, sell and NB rates, an optional NB change, a flag image and, when the comparator does not
 * prefer the NB value, a separate BCSE panel. Column indexes are looked up once in the
 * constructor, and bindView reads them for every row, caching the row's child views in a
 * ViewHolder stored on the view's tag. Because list rows are recycled, each field that may be
 * filled for one row is cleared or hidden again for the next.
 */
package by.dalviria.finance.android.ui.fragments.bestrates;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.TimeUtils;
import by.dalviria.rates.compare.RateComparator;
import by.dalviria.shared.util.DateUtils;
import by.dalviria.shared.util.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.util.Locale;

class BestRatesAdapter extends CursorAdapter {

    /**
     * Column positions are resolved from the first cursor only; Cursor.getColumnIndex returns -1
     * for a missing name, so any cursor swapped in later must keep the same column layout.
     */
    private final int mFromCurrencyCodeIndex;
    private final int mToCurrencyCodeIndex;
    private final int mAmountIndex;
    private final int mPluralShortIndex;
    private final int mBuyValueIndex;
    private final int mSellValueIndex;
    private final int mNbValueIndex;
    private final int mNbChangeIndex;
    private final int mNbFlagPathIndex;
    private final int mNbDateIndex;
    private final int mBCSEValueIndex;
    private final int mBCSEChangeIndex;
    private final int mBCSEDateIndex;

    /**
     * Format for the amount label: an amount of 100 with a short plural of abc gives "100 abc".
     */
    private static final String AMOUNT_PATTERN = "%d %s";

    BestRatesAdapter(Context context, Cursor data) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter listen for content changes on the
        // cursor it holds.
        super(context, data, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        mFromCurrencyCodeIndex = data.getColumnIndex("from_currency");
        mToCurrencyCodeIndex = data.getColumnIndex("to_currency");
        mAmountIndex = data.getColumnIndex("mAmount");
        mPluralShortIndex = data.getColumnIndex("plural_short");
        mBuyValueIndex = data.getColumnIndex("buyRate");
        mSellValueIndex = data.getColumnIndex("sellRate");
        mNbValueIndex = data.getColumnIndex("nb_value");
        mNbChangeIndex = data.getColumnIndex("nb_change");
        mNbFlagPathIndex = data.getColumnIndex("mFlag");
        mNbDateIndex = data.getColumnIndex("nb_date");
        mBCSEValueIndex = data.getColumnIndex("bcse_value");
        mBCSEChangeIndex = data.getColumnIndex("bcse_change");
        mBCSEDateIndex = data.getColumnIndex("bcse_date");
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup list) {
        // attachToRoot is false because the list view adds the row itself; the new row has no
        // ViewHolder yet, and bindView creates one.
        return LayoutInflater.from(context).inflate(R.layout.list_item_best_rate, list, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A null tag means newView has just inflated this row, so the view lookups run once per
        // row view and later binds reuse them.
        if (holder == null) {
            holder = new ViewHolder();
            holder.mCurrencyCodeTextView = (TextView) view.findViewById(R.id.currencyCodeTextView);
            holder.mCurrencyAmountTextView = (TextView) view.findViewById(R.id.currencyAmountTextView);
            holder.mSellRateTextView = (TextView) view.findViewById(R.id.sellRateTextView);
            holder.mNbRateTextView = (TextView) view.findViewById(R.id.nbRateTextView);
            holder.mBuyRateTextView = (TextView) view.findViewById(R.id.buyRateTextView);
            holder.mCurrencyImageView = (ImageView) view.findViewById(R.id.currencyImageView);
            holder.mNbRateChangeTextView = (TextView) view.findViewById(R.id.rateChangeTextView);
            holder.mBCSEParent = view.findViewById(R.id.bcse_parent);
            holder.mBCSERateTextView = (TextView) view.findViewById(R.id.bcseRateTextView);
            holder.mBCSEDateTextView = (TextView) view.findViewById(R.id.bcseRateDescription);
            holder.mBCSERateChangeTextView = (TextView) view.findViewById(R.id.bcseChangeTextView);
            view.setTag(holder);
        }

        holder.mCurrencyCodeTextView.setText(cursor.getString(mFromCurrencyCodeIndex));
        // Uses the default locale to format the integer amount and the short plural name.
        holder.mCurrencyAmountTextView.setText(String.format(Locale.getDefault(), AMOUNT_PATTERN, cursor.getInt(mAmountIndex), cursor.getString(mPluralShortIndex)));
        holder.mBuyRateTextView.setText(PriceFormatter.format(cursor.getDouble(mBuyValueIndex), cursor.getString(mToCurrencyCodeIndex)));
        holder.mSellRateTextView.setText(PriceFormatter.format(cursor.getDouble(mSellValueIndex), cursor.getString(mToCurrencyCodeIndex)));
        double nbRateValue = cursor.getDouble(mNbValueIndex);
        holder.mNbRateTextView.setText(PriceFormatter.format(nbRateValue, cursor.getString(mToCurrencyCodeIndex), 1.0F));

        final double nbRateChange = cursor.getDouble(mNbChangeIndex);
        final long nbRateDate = cursor.getLong(mNbDateIndex);
        double bcseRateValue = cursor.getDouble(mBCSEValueIndex);
        double bcseRateChange = cursor.getDouble(mBCSEChangeIndex);
        long bcseRateDate = cursor.getLong(mBCSEDateIndex);
        // The comparator weighs the BCSE value and date against the NB value and date, and its
        // result decides both whether the NB change is shown and whether the BCSE panel is hidden.
        boolean isPreferredValue = RateComparator.isPreferredValue(bcseRateValue, bcseRateDate, nbRateValue, nbRateDate);

        // The change is shown only when it is non-zero and the NB value is preferred; otherwise
        // the text is cleared, because a recycled row may still hold an earlier change. For
        // example, 0.05 gives increase true and the upstream colour, while -0.05 gives the
        // downstream colour.
        if (nbRateChange != 0 && isPreferredValue) {
            final boolean increase = nbRateChange > 0;
            holder.mNbRateChangeTextView.setText(PriceFormatter.formatWithSign(nbRateChange, cursor.getString(mToCurrencyCodeIndex), 1.0F));
            holder.mNbRateChangeTextView.setTextColor(context.getResources().getColor(increase ? R.color.upstream_change : R.color.downstream_change));
        } else {
            holder.mNbRateChangeTextView.setText("");
        }

        // When the NB value is preferred, the BCSE panel is hidden and the formatting below is
        // skipped; otherwise it is made visible again, since a recycled row may have hidden it.
        if (isPreferredValue) {
            holder.mBCSEParent.setVisibility(View.GONE);
        } else {
            holder.mBCSEParent.setVisibility(View.VISIBLE);
            // The BCSE date column holds seconds, so it is converted to milliseconds before being
            // formatted as day and month into the bcse_rate_title string.
            holder.mBCSEDateTextView.setText(String.format(context.getString(R.string.bcse_rate_title), DateUtils.formatDayMonth(context, TimeUtils.secondsToMillis(bcseRateDate))));
            holder.mBCSERateTextView.setText(PriceFormatter.format(bcseRateValue, cursor.getString(mToCurrencyCodeIndex), 1.0F));

            // A zero change leaves the text empty, overwriting any value left on a recycled row;
            // the colour is set only when text is shown.
            if (bcseRateChange == 0) {
                holder.mBCSERateChangeTextView.setText("");
            } else {
                final boolean increase = bcseRateChange > 0;
                holder.mBCSERateChangeTextView.setText(PriceFormatter.formatWithSign(bcseRateChange, cursor.getString(mToCurrencyCodeIndex), 1.0F));
                holder.mBCSERateChangeTextView.setTextColor(context.getResources().getColor(increase ? R.color.upstream_change : R.color.downstream_change));
            }
        }

        // Picasso loads the flag from the row's path and shows the default currency icon until it
        // arrives; a new request into the same ImageView replaces any earlier one still pending
        // for a recycled row.
        String currencyUrl = cursor.getString(mNbFlagPathIndex);
        Picasso.with(view.getContext())
                .load(currencyUrl)
                .placeholder(R.drawable.ic_currency_default)
                .into(holder.mCurrencyImageView);
    }

    /**
     * Holds the child views of one row, found once and kept on the row's tag.
     */
    private class ViewHolder {

        private TextView mCurrencyCodeTextView;
        private TextView mCurrencyAmountTextView;
        private TextView mSellRateTextView;
        private TextView mNbRateTextView;
        private TextView mBuyRateTextView;
        private ImageView mCurrencyImageView;
        private TextView mNbRateChangeTextView;
        private View mBCSEParent;
        private TextView mBCSERateTextView;
        private TextView mBCSEDateTextView;
        private TextView mBCSERateChangeTextView;
    }
}
