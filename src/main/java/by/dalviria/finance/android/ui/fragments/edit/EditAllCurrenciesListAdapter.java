/*
 * Backs a RecyclerView where the user picks currencies. Rows are kept in a TreeMap whose key 0 is
 * the checked group and whose other keys group the unchecked ones by status in ascending order.
 * Unfiltered, the checked rows come first with no header, then each status group follows its own
 * separator row; getItem, getItemViewType and getItemCount all derive positions from this layout
 * by walking the keys. Ticking a row moves it between groups, and moveItem reorders the checked
 * group. filtering swaps in a flat list of matching unchecked rows until clearFilter leaves that
 * mode.
 */
package by.dalviria.finance.android.ui.fragments.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.orm.entities.Currency;
import by.dalviria.finance.android.ui.utils.ViewCustomizer;
import by.dalviria.finance.android.ui.widgets.SimpleTarget;
import by.dalviria.shared.util.CollectionUtils;
import by.dalviria.shared.util.Predicate;

import com.squareup.picasso.Picasso;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

class EditAllCurrenciesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperCallback.ItemMovable{
    private static final int CHECKED_POSITION_IN_CONTENT = 0;
    // Key 0 holds the checked currencies, other keys group the rest by currency status.
    private final Map<Integer, List<Currency>> mContent = new TreeMap<>(Integer::compareTo);
    /**
     * Matches from the last filtering call; these are read instead of mContent while
     * mIsInFilteringMode is set.
     */
    private List<Currency> mFilteredList = new ArrayList<>();
    private AtomicBoolean mIsInFilteringMode = new AtomicBoolean(false);
    private final Runnable mOnCurrenciesListUpdated;
    /**
     * May be null; clearFilter checks it before posting its cancel callback.
     */
    private final FilterCancelable mFilterCancelable;
    /**
     * Selected rows are those in the checked group and separators are the status headers; every
     * row shown while filtering has the not-selected type.
     */
    private static final int ITEM_NOT_SELECTED_CURRENCIES_TYPE = 2;
    private static final int ITEM_SELECTED_CURRENCIES_TYPE = 1;
    private static final int ITEM_SEPARATOR_TYPE = 3;
    /**
     * When true, checked rows get the drag-handle holder; otherwise they use the plain one.
     */
    private final boolean mHasMovableItems;

    /**
     * A currency joins the checked group when its visibility shares a bit with the mask. For
     * example, visibility 5 and mask 4 give 4, so it is checked, while mask 2 gives 0, so it goes
     * by status. Input order is kept within each group.
     */
    EditAllCurrenciesListAdapter(Runnable onCurrenciesListUpdated, int visibilityMask, List<Currency> currencies, FilterCancelable filterCancelable,
                                        boolean hasMovableItems) {
        for(final Currency currency : currencies){
            List<Currency> currenciesByStatus;
            int key;
            if((currency.getVisibility() & visibilityMask) > 0){
                currenciesByStatus = mContent.get(CHECKED_POSITION_IN_CONTENT);
                key = CHECKED_POSITION_IN_CONTENT;
            } else {
                key = currency.getStatus();
                currenciesByStatus = mContent.get(key);
            }
            if(currenciesByStatus == null){
                currenciesByStatus = new ArrayList<>();
                mContent.put(key, currenciesByStatus);
            }
            currenciesByStatus.add(currency);
        }
        // The checked group must exist, since the position math, moveItem and getCheckedCurrencies
        // read key 0 without a null check.
        if(!mContent.containsKey(CHECKED_POSITION_IN_CONTENT)){
            mContent.put(CHECKED_POSITION_IN_CONTENT, new ArrayList<>());
        }
        mFilterCancelable = filterCancelable;
        mOnCurrenciesListUpdated = onCurrenciesListUpdated;
        mHasMovableItems = hasMovableItems;
    }

    /**
     * Walks the groups in key order. Each group starts after the rows before it plus one for each
     * group already passed, which accounts for the header before every status group. Example: 2
     * checked, 3 with status 1 and 1 with status 3 put items at 0-1, 3-5 and 7, and the separator
     * positions 2 and 6 return null.
     */
    public Currency getItem(int position){
        if(mIsInFilteringMode.get()){
            return mFilteredList.get(position);
        }
        int prevKey = -1;
        int separators = 0;
        int itemPosition = 0;
        for(final Integer key : mContent.keySet()){
           if(key != prevKey){
               if(prevKey > -1) {
                   itemPosition += mContent.get(prevKey).size();
               }
               prevKey = key;
           }
           final int startPosition = itemPosition + separators;
           if(position >= startPosition && position < startPosition + mContent.get(key).size()){
               return mContent.get(key).get(position - startPosition);
           }
           separators ++;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if(mIsInFilteringMode.get()){
            return ITEM_NOT_SELECTED_CURRENCIES_TYPE;
        }
        if(position >= 0 && position < mContent.get(CHECKED_POSITION_IN_CONTENT).size()){
            return ITEM_SELECTED_CURRENCIES_TYPE;
        }
        int prevKey = -1;
        int separators = -1;
        int itemPosition = 0;
        for(final Integer key : mContent.keySet()){
            if(key != prevKey){
                if(prevKey > -1) {
                    itemPosition += mContent.get(prevKey).size();
                }
                prevKey = key;
            }
            if(key != CHECKED_POSITION_IN_CONTENT && position == separators + itemPosition){
                     return ITEM_SEPARATOR_TYPE;
            }
            separators ++;
        }
        return ITEM_NOT_SELECTED_CURRENCIES_TYPE;
    }

    @Override
    public int getItemCount() {
        if(mIsInFilteringMode.get()){
            return mFilteredList.size();
        }
        int result = getHeaderCount();
        for(final Integer key : mContent.keySet()){
            result += mContent.get(key).size();
        }
        return result;
    }

    /**
     * True for a header and for the row just above it, for example positions 1, 2, 5 and 6 in the
     * getItem example. For the last row, position + 1 is past the end and reads as not-selected.
     */
    boolean isHidedItemDivider(int position){
        return getItemViewType(position) == ITEM_SEPARATOR_TYPE || getItemViewType(position + 1) == ITEM_SEPARATOR_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only checked rows in a movable adapter get the drag-handle holder; any type other than
        // the two currency types is a separator.
        if(viewType == ITEM_SELECTED_CURRENCIES_TYPE && mHasMovableItems){
            return new CurrencyMovedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_edit_currency,  parent, false));
        } else if(viewType != ITEM_NOT_SELECTED_CURRENCIES_TYPE && viewType != ITEM_SELECTED_CURRENCIES_TYPE){
            return new SeparatorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_currency_separator,  parent, false));
        }

        return new CurrencyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_edit_currency,  parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A separator takes its title from the status of the row after it, the first currency of
        // its group, which exists because empty status groups are removed. For example, position 2
        // reads position 3's status 1 and shows NB_OFFICIAL_CURRENCY.
        if(holder instanceof CurrencyMovedViewHolder){
            ((CurrencyMovedViewHolder) holder).bind(getItem(position));
        } else if(holder instanceof CurrencyViewHolder){
            ((CurrencyViewHolder) holder).bind(getItem(position));
        } else if(holder instanceof SeparatorViewHolder){
            ((SeparatorViewHolder) holder).bind(CurrencySeparator.getByCurrencyStatus(getItem(position + 1).getStatus()));
        }
    }

    /**
     * The activated state marks a checked row during a drag, and ending the drag runs the update
     * callback.
     */
    private class CurrencyMovedViewHolder extends CurrencyViewHolder implements ItemTouchHelperCallback.Movable{
        @Override
        public void startMove() {
            mParent.setActivated(true);
        }

        @Override
        public void stopMove() {
            mParent.setActivated(false);
            mOnCurrenciesListUpdated.run();
        }

        CurrencyMovedViewHolder(View itemView) {
            super(itemView);
            // The base constructor hides the drag handle and this line shows it again, so the
            // order matters.
            itemView.findViewById(R.id.movable).setVisibility(View.VISIBLE);
        }

    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder{
        private void bind(final CurrencySeparator separator){
            // A status outside 1 to 3 maps to EMPTY, whose header is hidden. The separator
            // layout's root must be a TextView because itemView is cast to one.
            itemView.setVisibility(separator == CurrencySeparator.EMPTY?View.GONE:View.VISIBLE);
            ((TextView) itemView).setText(separator.title());
        }

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder{
        private final ImageView mCurrencyImage;
        private final TextView mCurrencyCode;
        private final TextView mCurrencyTitle;
        protected final View mParent;
        private final View mCheckBox;
        private Currency mCurrency;
        // One target per holder: a new load into it replaces the row's earlier one, and its
        // result is for the holder's current currency.
        private final SimpleTarget mFlagTarget = new SimpleTarget(){
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mCurrencyImage.setVisibility(View.GONE);
                mCurrencyCode.setVisibility(View.VISIBLE);
                mCurrencyCode.setText(mCurrency.getCode());
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // A 1×1 bitmap is treated like a missing flag, so the currency code is shown
                // instead, as on failure.
                if(bitmap.getWidth() == 1 && bitmap.getHeight() == 1){
                    mCurrencyImage.setVisibility(View.GONE);
                    mCurrencyCode.setVisibility(View.VISIBLE);
                    mCurrencyCode.setText(mCurrency.getCode());
                } else {
                    mCurrencyImage.setVisibility(View.VISIBLE);
                    mCurrencyImage.setImageBitmap(bitmap);
                    mCurrencyCode.setVisibility(View.GONE);
                }
            }
        };

        void bind(final Currency currency){
            mCurrency = currency;
            // Resets to image shown and code hidden before each load, since a recycled holder may
            // still show the fallback code from an earlier currency.
            mCurrencyImage.setVisibility(View.VISIBLE);
            mCurrencyCode.setVisibility(View.GONE);
            Picasso.with(mParent.getContext())
                    .load(currency.getFlagPath())
                    .into(mFlagTarget);

            mCurrencyTitle.setText(currency.getName());
            // Checking appends the currency to the end of the checked group, dropping its status
            // group once empty. Unchecking puts it at the top of its status group, creating that
            // group if needed. Either way the filter is dropped and the whole list is redrawn.
            ViewCustomizer.makeCheckable(mParent, mCheckBox, mContent.get(CHECKED_POSITION_IN_CONTENT).contains(currency), checked -> {
                if(checked){
                    mContent.get(CHECKED_POSITION_IN_CONTENT).add(currency);
                    // An unchecked currency is held in its status group, so this lookup is
                    // non-null.
                    mContent.get(currency.getStatus()).remove(currency);
                    if(mContent.get(currency.getStatus()).isEmpty()){
                        mContent.remove(currency.getStatus());
                    }
                } else {
                    mContent.get(CHECKED_POSITION_IN_CONTENT).remove(currency);
                    List<Currency> currenciesByStatus = mContent.get(currency.getStatus());
                    if(currenciesByStatus == null){
                        currenciesByStatus = new ArrayList<>();
                        mContent.put(currency.getStatus(), currenciesByStatus);
                    }
                    currenciesByStatus.add(0, currency);
                }
                // The filter is cleared before notifying so that the redraw uses the grouped
                // layout rather than the old match list.
                clearFilter();
                notifyDataSetChanged();
                mOnCurrenciesListUpdated.run();
            });
        }

        CurrencyViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;
            mCurrencyImage = (ImageView) itemView.findViewById(R.id.currencyImageView);
            mCurrencyCode = (TextView) itemView.findViewById(R.id.currencyCodeView);
            mCurrencyTitle = (TextView) itemView.findViewById(R.id.currencyTitleTextView);
            mCheckBox = itemView.findViewById(R.id.checkable_item_image);

            itemView.findViewById(R.id.movable).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Adapter positions are used as indexes into the checked group, which works because that
        // group starts at position 0 with no header. Both positions must be below its size.
        Collections.swap(mContent.get(CHECKED_POSITION_IN_CONTENT), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    enum StateContent {
        EMPTY, FILLED
    }

    /**
     * An empty constraint leaves filtering mode at once. Otherwise the search list is built only
     * when the Observable is subscribed, from the unchecked groups in key order, so checked
     * currencies never appear in results. A row matches when its lower-cased name or id contains
     * the lower-cased text, for example "us" matching id "USD". The last map stores the result and
     * sets the mode without notifying the adapter; EMPTY means nothing matched.
     */
    Observable<StateContent> filtering(CharSequence constraint){
        if(TextUtils.isEmpty(constraint)){
            clearFilter();
            return Observable.just(StateContent.FILLED);
        } else {
            final String text = constraint.toString().toLowerCase();
            return Observable.<List<Currency>>create(subscriber -> {
                try {
                    final List<Currency> buffer = new ArrayList<>();
                    for(final Integer key : mContent.keySet()){
                        if(key != CHECKED_POSITION_IN_CONTENT){
                            buffer.addAll(mContent.get(key));
                        }
                    }
                    subscriber.onNext(buffer);
                } catch (final Throwable e){
                    subscriber.onError(e);
                }
            })
            .map(list -> CollectionUtils.filter(list, (Predicate<Currency>) currency -> currency.getName().toLowerCase().contains(text) ||
                    currency.getId().toLowerCase().contains(text)))
            .map(currencies -> {
                mFilteredList = currencies;
                mIsInFilteringMode.set(true);
                return CollectionUtils.isEmpty(currencies) ? StateContent.EMPTY : StateContent.FILLED;
            });
        }
    }

    private void clearFilter(){
        // getAndSet makes the cancel callback and the clearing happen once per exit from filtering
        // mode, even on repeated calls; the callback is posted to the main thread.
        if(mIsInFilteringMode.getAndSet(false)){
            if(mFilterCancelable != null){
                FinanceTutBy.getInstance().onMainThread(mFilterCancelable::onCancel);
            }
            mFilteredList.clear();
        }
    }

    /**
     * Returns the checked list held in mContent itself, so it reflects later ticks and moves.
     */
    List<Currency> getCheckedCurrencies(){
        return mContent.get(CHECKED_POSITION_IN_CONTENT);
    }

    /**
     * Flattens the groups in key order: checked currencies first in their current order, then
     * unchecked ones by ascending status. Each call builds a new list.
     */
    public List<Currency> getCurrencies(){
        final ArrayList<Currency> result = new ArrayList<>();
        for(final Integer key : mContent.keySet()){
           result.addAll(mContent.get(key));
        }
        result.trimToSize();
        return result;
    }

    interface FilterCancelable{
        void onCancel();
    }

    /**
     * One header per non-empty status group; key 0 never gets one.
     */
    private int getHeaderCount() {
        int result = 0;
        for(final Integer key : mContent.keySet()){
            if(key > CHECKED_POSITION_IN_CONTENT && !CollectionUtils.isEmpty(mContent.get(key))){
                result ++;
            }
        }
        return result;
    }
}
