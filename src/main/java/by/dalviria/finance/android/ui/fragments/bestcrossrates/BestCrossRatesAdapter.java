/*
 * ArrayAdapter that draws each best cross rate as a row with both currency codes, the formatted
 * rate and both flags, loaded with Picasso over a default placeholder. Rows are recycled through a
 * ViewHolder stored in the row's tag.
 */
package by.dalviria.finance.android.ui.fragments.bestcrossrates;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.data.BestCrossRates;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.widget.ListAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class BestCrossRatesAdapter extends ArrayAdapter<BestCrossRates> implements ListAdapter<BestCrossRates> {


    public BestCrossRatesAdapter(Activity context, List<BestCrossRates> bestCrossRates) {
        // The layout and text view ids go to ArrayAdapter, but getView below inflates and binds
        // rows itself, so ArrayAdapter's own text binding is not used for list rows.
        super(context, R.layout.list_item_best_cross_rates, R.id.fromCurrencyCodeTextView, bestCrossRates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // A new row is inflated and its five child views are looked up once into the holder; a
        // recycled row is expected to carry that holder in its tag.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.list_item_best_cross_rates, null, true);
            viewHolder = new ViewHolder();
            viewHolder.mCrossRateTextView = (TextView) rowView.findViewById(R.id.crossRateTextView);
            viewHolder.mFromTextView = (TextView) rowView.findViewById(R.id.fromCurrencyCodeTextView);
            viewHolder.mToTextView = (TextView) rowView.findViewById(R.id.toCurrencyCodeTextView);
            viewHolder.mFromImageView = (ImageView) rowView.findViewById(R.id.fromCurrencyImageView);
            viewHolder.mToImageView = (ImageView) rowView.findViewById(R.id.toCurrencyImageView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        BestCrossRates bestCrossRates = getItem(position);
        viewHolder.mFromTextView.setText(bestCrossRates.getFromCurrency().getCode());
        viewHolder.mToTextView.setText(bestCrossRates.getToCurrency().getCode());
        viewHolder.mCrossRateTextView.setText(FormatUtils.formatCrossRate(bestCrossRates.getRate()));
        // The placeholder shows until the flag image loads, and each call targets the ImageView of
        // whichever row is being bound, so a recycled row is pointed at the current flag.
        Picasso.with(parent.getContext()).load(bestCrossRates.getFromCurrency().getFlagPath())
                .placeholder(R.drawable.ic_currency_default).into(viewHolder.mFromImageView);
        Picasso.with(parent.getContext()).load(bestCrossRates.getToCurrency().getFlagPath()).
                placeholder(R.drawable.ic_currency_default).into(viewHolder.mToImageView);
        return rowView;
    }

    public static class ViewHolder {

        private TextView mCrossRateTextView;
        private TextView mFromTextView;
        private TextView mToTextView;
        private ImageView mFromImageView;
        private ImageView mToImageView;


    }
}
