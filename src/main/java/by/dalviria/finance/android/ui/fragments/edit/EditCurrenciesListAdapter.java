/*
 * Backs a RecyclerView of currency rows, each one checkable and, when enabled, draggable. The
 * adapter keeps its own copy of the list for display and reordering, plus a separate list of
 * checked currencies seeded from a visibility mask. Each checkbox toggle and each finished drag
 * runs mOnCurrenciesListUpdated so the host can react. ItemTouchHelperCallback drives dragging by
 * calling moveItem on the adapter and startMove/stopMove on the holders.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.utils.ViewCustomizer;
import by.dalviria.finance.android.ui.widgets.SimpleTarget;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.util.CollectionUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditCurrenciesListAdapter extends RecyclerView.Adapter<EditCurrenciesListAdapter.CurrencyViewHolder>
        implements ItemTouchHelperCallback.ItemMovable {

    /**
     * mCurrencies is a private copy that moveItem reorders. mCheckedCurrencies is changed by add
     * and remove, so its membership depends on Currency.equals, and its order has no link to the
     * display order.
     */
    private final List<Currency> mCurrencies, mCheckedCurrencies;
    private final Runnable mOnCurrenciesListUpdated;
    private final boolean mItemsMovable;

    /**
     * A null existCurrencies gives an empty mCurrencies. A currency is checked when the mask and
     * its visibility share a bit: with mask 0b0010, visibility 0b0110 gives 2 and is checked,
     * while 0b0100 gives 0 and is not.
     */
    public EditCurrenciesListAdapter(List<Currency> existCurrencies, Runnable onCurrenciesListUpdated, boolean itemMovie, int visibilityMask) {
        mCurrencies = new ArrayList<>(Maybe.of(existCurrencies).orElse(new ArrayList<>()));
        mCheckedCurrencies = CollectionUtils.filter(
                existCurrencies, (c) -> (visibilityMask & c.getVisibility()) > 0
        );
        mOnCurrenciesListUpdated = onCurrenciesListUpdated;
        mItemsMovable = itemMovie;
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currencyView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_edit_currency, parent, false);
        return new CurrencyViewHolder(currencyView);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        holder.bind(mCurrencies.get(position));
    }

    @Override
    public int getItemCount() {
        return mCurrencies.size();
    }

    @Override
    public boolean moveItem(int from, int to) {
        Collections.swap(mCurrencies, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    /**
     * Both getters return the fields themselves, so callers see every later toggle and move.
     */
    public List<Currency> getCheckedCurrencies() {
        return mCheckedCurrencies;
    }

    public List<Currency> getCurrencies() {
        return mCurrencies;
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperCallback.Movable {

        private final View mParent;

        private final ImageView mCurrencyImage;
        private final TextView mCurrencyCode;
        private final TextView mCurrencyTitle;

        private final View mCheckBox;

        CurrencyViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;

            mCurrencyImage = (ImageView) itemView.findViewById(R.id.currencyImageView);
            mCurrencyCode = (TextView) itemView.findViewById(R.id.currencyCodeView);
            mCurrencyTitle = (TextView) itemView.findViewById(R.id.currencyTitleTextView);
            mCheckBox = itemView.findViewById(R.id.checkable_item_image);

            // The drag handle is shown only when the adapter was built with moving enabled.
            itemView.findViewById(R.id.movable).setVisibility(mItemsMovable ? View.VISIBLE : View.GONE);
        }

        private void bind(Currency currency) {
            // Holders are reused, so the flag image is reset to visible before each load.
            mCurrencyImage.setVisibility(View.VISIBLE);
            mCurrencyCode.setVisibility(View.GONE);
            Picasso.with(mParent.getContext())
                    .load(currency.getFlagPath())
                    .into(new SimpleTarget() {
                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            mCurrencyImage.setVisibility(View.GONE);
                            mCurrencyCode.setVisibility(View.VISIBLE);
                            mCurrencyCode.setText(currency.getCode());
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // A 1×1 bitmap is handled the same way as a failed load: the image is
                            // hidden and the currency code text is shown instead.
                            if (bitmap.getWidth() == 1 && bitmap.getHeight() == 1) {
                                mCurrencyImage.setVisibility(View.GONE);
                                mCurrencyCode.setVisibility(View.VISIBLE);
                                mCurrencyCode.setText(currency.getCode());
                            } else {
                                mCurrencyImage.setVisibility(View.VISIBLE);
                                mCurrencyImage.setImageBitmap(bitmap);
                                mCurrencyCode.setVisibility(View.GONE);
                            }
                        }
                    });
            mCurrencyTitle.setText(currency.getName());

            // The initial checked state comes from mCheckedCurrencies. Each toggle adds or removes
            // this currency and then notifies the host.
            ViewCustomizer.makeCheckable(
                    mParent, mCheckBox, mCheckedCurrencies.contains(currency), (checked) -> {
                        if (checked) {
                            getOuter().mCheckedCurrencies.add(currency);
                        } else {
                            getOuter().mCheckedCurrencies.remove(currency);
                        }
                        getOuter().mOnCurrenciesListUpdated.run();
                    }
            );
        }

        @Override
        public void startMove() {
            // Marks the row as activated while it is dragged; stopMove clears the mark.
            mParent.setActivated(true);
        }

        @Override
        public void stopMove() {
            mParent.setActivated(false);
            // Runs the update callback after a drop, so a reorder counts as an edit just as a
            // checkbox toggle does.
            getOuter().mOnCurrenciesListUpdated.run();
        }

        private EditCurrenciesListAdapter getOuter() {
            return EditCurrenciesListAdapter.this;
        }

    }

}
