/*
 * Renders a branch's exchange rates as list rows, one row per ExchangeRate. Each row shows the
 * foreign currency's code, short description and flag beside its buy and sell values. Row views
 * are recycled, with their child views cached in a ViewHolder stored in the view tag, so id
 * lookups happen only when a row is first inflated.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.rates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.orm.entities.ExchangeRate;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.widget.ListAdapter;
import by.dalviria.shared.util.PriceFormatter;

import com.squareup.picasso.Picasso;

import java.util.List;

class BranchRatesAdapter extends ArrayAdapter<ExchangeRate> implements ListAdapter<ExchangeRate> {

    /**
     * The layout and text view id given to ArrayAdapter only serve ArrayAdapter paths not
     * overridden here, such as its default drop-down view, because getView inflates the same
     * layout itself.
     */
    BranchRatesAdapter(Context context, List<ExchangeRate> rates) {
        super(context, R.layout.list_item_currency_rates, R.id.currencyCodeTextView, rates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root the inflated row comes back unattached; a holder is created and
            // tagged once per newly inflated view.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_currency_rates, null, true);
            viewHolder = new ViewHolder();
            viewHolder.mCurrencyCodeTextView = (TextView) convertView.findViewById(R.id.currencyCodeTextView);
            viewHolder.mCurrencyAmountTextView = (TextView) convertView.findViewById(R.id.currencyAmountTextView);
            viewHolder.mSellRateTextView = (TextView) convertView.findViewById(R.id.sellRateTextView);
            viewHolder.mBuyRateTextView = (TextView) convertView.findViewById(R.id.buyRateTextView);
            viewHolder.mCurrencyImageView = (ImageView) convertView.findViewById(R.id.currencyImageView);
            convertView.setTag(viewHolder);
        } else {
            // Every row comes from this adapter's own layout, so a recycled view always carries
            // the ViewHolder tagged above and the cast holds.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ExchangeRate item = getItem(position);
        final Currency foreignCurrency = item.getForeignCurrency();
        viewHolder.mCurrencyCodeTextView.setText(foreignCurrency.getCode());
        viewHolder.mCurrencyAmountTextView.setText(FormatUtils.shortCurrencyDescription(item.getForeignCurrency()));
        // Buy and sell values are both formatted with the national currency's code, while the
        // foreign currency appears only through its code, description and flag.
        viewHolder.mBuyRateTextView.setText(PriceFormatter.format(item.getBuyValue(), item.getNationalCurrency().getCode()));
        viewHolder.mSellRateTextView.setText(PriceFormatter.format(item.getSellValue(), item.getNationalCurrency().getCode()));

        // Picasso shows the default currency icon until the flag loads, and a new request on a
        // recycled ImageView replaces that view's earlier request, so a stale flag does not land
        // in the wrong row.
        Picasso.with(parent.getContext()).load(foreignCurrency.getFlagPath()).placeholder(R.drawable.ic_currency_default).into(viewHolder.mCurrencyImageView);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so getView can rebind a recycled row without calling
     * findViewById again.
     */
    private static class ViewHolder {
        private TextView mCurrencyCodeTextView;
        private TextView mCurrencyAmountTextView;
        private TextView mSellRateTextView;
        private TextView mBuyRateTextView;
        private ImageView mCurrencyImageView;
    }
}
