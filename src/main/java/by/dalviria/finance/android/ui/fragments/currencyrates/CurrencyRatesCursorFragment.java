/*
 * Base fragment for currency-rate lists that adds a sort menu and keeps the chosen Sorting both in
 * memory and in a per-screen SerializedPreference. For a FilterCursorManager, the subclass query
 * gets an ORDER BY clause for the current sorting; other managers go through the parent's path. A
 * popup choice posts updateOrder on the handler, which saves the sorting and refreshes only if the
 * subclass's switchOrder accepts it.
 */
package by.dalviria.finance.android.ui.fragments.currencyrates;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.db.Sqlable;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.managers.FilterCursorManager;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.finance.android.ui.fragments.BaseCursorFragment;
import by.dalviria.finance.android.ui.fragments.currencyrates.sorting.Sorting;
import by.dalviria.shared.analytics.TrackingEvent;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

public abstract class CurrencyRatesCursorFragment<Data, DataAdapter extends CursorAdapter> extends BaseCursorFragment<Data, DataAdapter> {

    private static final String KEY_SORTING = "_sorting.key";
    private SerializedPreference<Maybe<Sorting>> mPersistentSorting;
    private Maybe<Sorting> mSorting;

    private Handler mHandler;

    /**
     * The preference key is the screen tracking name, or the class's simple name when there is
     * none, plus "_sorting.key", so each screen remembers its own sorting. defaultSorting and
     * screenTrackingName run here, before the subclass's own field initializers.
     */
    public CurrencyRatesCursorFragment() {
        mPersistentSorting =
                new SerializedPreference<>(FinanceTutBy.getInstance(), screenTrackingName().orElse(getClass().getSimpleName()) + KEY_SORTING, defaultSorting());
        mSorting = mPersistentSorting.get();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateOrder posts through this handler, so it must not be called before the view is
        // created.
        mHandler = new Handler();
        setHasOptionsMenu(true);
        // Re-applies the stored sorting to the subclass view; the result of switchOrder is ignored
        // here.
        if (mSorting.isPresent()) {
            switchOrder(mSorting.get());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.item_sort, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sort) {
            trackEvent(new TrackingEvent(trackerCategory(), "view_sort"));
            showPopup(getActivity().findViewById(R.id.item_sort));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Maybe<Sorting> getSorting() {
        return mSorting;
    }

    protected abstract String trackerCategory();

    @Override
    protected final void executeManager(CursorManager mManager, Receiver<Cursor> cursorReceiver, Receiver<Throwable> errorReceiver, boolean force) {
        // With a sorting present, the query SQL becomes "<query> ORDER BY <sortBy>"; with none,
        // the plain query is sent.
        if (mManager instanceof FilterCursorManager) {
            Maybe<SortingFilterWrapper> sortingFilter;
            if (mSorting.isPresent()) {
                sortingFilter = Maybe.of(new SortingFilterWrapper<>(query(), mSorting.get()));
            } else {
                sortingFilter = Maybe.empty();
            }
            if (sortingFilter.isPresent()) {
                ((FilterCursorManager) mManager).getData(sortingFilter.get().withSorting(mSorting.get()), cursorReceiver, errorReceiver, force);
            } else {
                ((FilterCursorManager) mManager).getData(query(), cursorReceiver, errorReceiver, force);
            }
        } else {
            super.executeManager(mManager, cursorReceiver, errorReceiver, force);
        }
    }

    protected abstract Sqlable query();

    protected void updateOrder(Sorting sorting) {
        mHandler.post(() -> {
            // The comparison is by reference, so picking the current sorting again does nothing.
            if (mSorting.isPresent() && mSorting.get() == sorting) {
                return; // Уже работаем с такой сортировкой.
            }
            // Tracking, storing, persisting and a non-forced refresh happen only when the subclass
            // accepts the order.
            if (switchOrder(sorting)) {
                trackEvent(new TrackingEvent(trackerCategory(), "change_sort", sorting.getTitle()));
                mSorting = Maybe.of(sorting);
                mPersistentSorting.set(mSorting);
                refresh(false);
            }
        });
    }

    /**
     * By default every order is refused, so a subclass must override this and return true for
     * popup choices to take effect.
     */
    protected boolean switchOrder(Sorting sorting) {
        return false;
    }

    /**
     * Updates both the stored and in-memory sorting without switching the order or refreshing.
     */
    protected void setSortingToPersistent(Maybe<Sorting> sorting) {
        mPersistentSorting.set(sorting);
        mSorting = sorting;
    }

    private void showPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(sortingMenuId(), menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            // Menu ids that match no Sorting are left unhandled by returning false.
            Maybe<Sorting> sorting = Sorting.byId(item.getItemId());
            if (sorting.isPresent()) {
                updateOrder(sorting.get());
                return true;
            } else {
                return false;
            }
        });
        popupMenu.show();
        // findItem expects the current sorting's id to exist in the menu inflated from
        // sortingMenuId.
        if (mSorting.isPresent()) {
            popupMenu.getMenu().findItem(mSorting.get().getId()).setChecked(true);
        }
    }

    protected abstract int sortingMenuId();

    protected abstract Maybe<Sorting> defaultSorting();

}
