/*
 * Shows the chart's chosen currencies as rows with a colored circle and a code description,
 * followed by one extra row for adding a currency. Tapping a currency row removes it from the
 * adapter's list and redraws all rows. Tapping the last row runs the callback given to the
 * constructor. The list is held as a private copy, taken on construction and in setCurrencies, and
 * getCurrencies hands out another copy.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.utils.FormatUtils;
import by.dalviria.finance.android.ui.widget.Circle;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.util.HelperLocator;
import by.dalviria.shared.util.Transformer;

import java.util.ArrayList;
import java.util.List;

public class ChartCurrenciesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The add row always takes the last position; every other position is a currency.
     */
    private static final int ITEM_TYPE_CURRENCY = 0;
    private static final int ITEM_TYPE_ADD_CURRENCY = 1;

    private List<Currency> mCurrencies;
    private final Transformer<String, String> mCurrenciesTransformer;
    private final Runnable mOnAddCurrency;

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter.
     */
    public ChartCurrenciesAdapter(List<Currency> currencies, Transformer<String, String> currenciesTransformer, Runnable onAddCurrency) {
        mCurrencies = new ArrayList<>(currencies);
        mCurrenciesTransformer = currenciesTransformer;
        mOnAddCurrency = onAddCurrency;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CURRENCY)
            return new CurrencyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chart_currency, parent, false));

        return new AddCurrencyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chart_add_currency, parent, false));
    }

    /**
     * The add row needs no binding, since its click is set once in its holder's constructor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CurrencyViewHolder)
            ((CurrencyViewHolder) holder).bind(mCurrencies.get(position));

    }

    /**
     * One more than the currency count, for the add row. With 3 currencies there are 4 items and
     * position 3 is the add row; an empty list still shows the add row.
     */
    @Override
    public int getItemCount() {
        return mCurrencies.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mCurrencies.size())
            return ITEM_TYPE_ADD_CURRENCY;

        return ITEM_TYPE_CURRENCY;
    }

    public List<Currency> getCurrencies() {
        return new ArrayList<>(mCurrencies);
    }

    /**
     * Removes by equals and redraws every row, since the positions after the removed one shift.
     */
    private void removeCurrency(Currency currency) {
        mCurrencies.remove(currency);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with a copy without calling any notify method, so the caller decides when
     * the rows are redrawn.
     */
    public void setCurrencies(List<Currency> currencies) {
        mCurrencies = new ArrayList<>(currencies);
    }

    class AddCurrencyViewHolder extends RecyclerView.ViewHolder {

        AddCurrencyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> ChartCurrenciesAdapter.this.mOnAddCurrency.run());
        }


    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {

        private final View mParent;
        private final Circle mCircle;
        private final TextView mTitle;

        CurrencyViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;
            mCircle = (Circle) itemView.findViewById(R.id.color);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * The click listener is set again on each bind because a recycled holder can show a
         * different currency. The transformer maps the currency code to a color string for
         * Color.parseColor; if this throws, the error is logged and the circle keeps the color it
         * had.
         */
        void bind(Currency currency) {
            mParent.setOnClickListener(v -> ChartCurrenciesAdapter.this.removeCurrency(currency));

            try {
                mCircle.setColor(Color.parseColor(ChartCurrenciesAdapter.this.mCurrenciesTransformer.transform(currency.getCode())));
            } catch (Throwable ex) {
                HelperLocator.getHelper(ErrorLogger.class).logException(ex);
            }

            mTitle.setText(FormatUtils.currencyCodeDescription(currency));
        }

    }
}
