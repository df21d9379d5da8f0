/*
 * Base for list screens whose rows come from a database Cursor. onAttach builds an Extractor from
 * the host activity's database helper and an optional CursorManager. onViewCreated shows progress
 * and calls refresh, which posts a delayed getData call to that manager. Each cursor the manager
 * delivers goes to mResultHandler, which swaps in a new adapter through showData. A click moves
 * that adapter's cursor to the clicked row and has the extractor turn the row into a Data for
 * onItemSelected.
 */
package by.dalviria.finance.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import by.dalviria.finance.android.core.orm.DatabaseHelper;
import by.dalviria.finance.android.db.extractors.Extractor;
import by.dalviria.finance.android.functional.ActualityChecker;
import by.dalviria.finance.android.managers.BaseCursorManager;
import by.dalviria.finance.android.managers.CursorManager;
import by.dalviria.finance.android.ui.activities.OrmLiteBaseFragmentActivity;
import by.dalviria.finance.android.ui.fragments.base.BaseContentFragment;
import by.dalviria.shared.log.ErrorLogger;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;
import by.dalviria.shared.util.HelperLocator;

import java.sql.SQLException;

public abstract class BaseCursorFragment<Data, DataAdapter extends CursorAdapter> extends BaseContentFragment<DataAdapter> {

    /**
     * Delay in milliseconds before each refresh asks the manager for data.
     */
    private static final int INITIAL_DELAY = 500;
    /**
     * Empty when createDataManager returns null; refresh then does nothing and showEmptyView uses
     * the parent rule.
     */
    private Maybe<CursorManager> mCursorManager;
    private Extractor<Data> mDataExtractor;
    private DataAdapter mDataAdapter;
    /**
     * Wrapped by onVisible. The header message is hidden only when the cursor has at least one
     * row, but an empty cursor still replaces the adapter.
     */
    private Receiver<Cursor> mResultHandler = onVisible(new Receiver<Cursor>() {
        @Override
        public void receive(Cursor data) {
            hideProgress();
            if (data.moveToFirst()) {
                hideHeaderMessage();
            }
            showData(data);
            if (mCursorManager.isPresent()) {
                updateTime(mCursorManager.get().timestamp());
            }
        }
    });

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an OrmLiteBaseFragmentActivity, or this cast throws ClassCastException.
        mDataExtractor = dataExtractor(((OrmLiteBaseFragmentActivity) activity).getHelper());
        mCursorManager = Maybe.ofNullable(createDataManager((Activity) activity));
        if (mCursorManager.isPresent()) {
            // Only BaseCursorManager instances get the unknown-host handler.
            if (mCursorManager.get() instanceof BaseCursorManager) {
                ((BaseCursorManager) mCursorManager.get()).setInternetExceptionHandler(unknownHostHandler());
            }
        }
    }

    protected void showData(Cursor data) {
        // Each result builds a fresh adapter, and onItemClick reads that adapter's cursor, so
        // clicks resolve against the data shown last.
        mDataAdapter = createAdapter(data);
        setAdapter(mDataAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        refresh(false);
    }

    @Override
    public final void onItemClick(int position) {
        // moveToPosition returns false for rows outside the cursor, such as position 5 on a 3-row
        // cursor, and that case is logged.
        if (mDataAdapter.getCursor().moveToPosition(position)) {
            try {
                Data data = mDataExtractor.extract(mDataAdapter.getCursor());
                if (data != null) {
                    onItemSelected(data);
                } else {
                    // A null extraction is logged with the extractor and position, and nothing is
                    // selected.
                    HelperLocator.getHelper(ErrorLogger.class).logException(new NullPointerException("Null item. Extractor = " + mDataExtractor + ", position = " + position));
                }
            } catch (SQLException e) {
                HelperLocator.getHelper(ErrorLogger.class).logException(e);
            }
        } else {
            HelperLocator.getHelper(ErrorLogger.class).logException(new IllegalStateException("clicked item with bad cursor at position " + position));
        }
    }

    protected abstract DataAdapter createAdapter(Cursor data);

    protected abstract void onItemSelected(Data data);

    protected abstract CursorManager createDataManager(Activity activity);

    protected abstract Extractor<Data> dataExtractor(DatabaseHelper databaseHelper);

    @Override
    protected void refresh(final boolean animatedForce) {
        if (mCursorManager.isPresent()) {
            // The Handler binds to the calling thread's looper, and the request runs 500 ms later
            // with the standard result and error receivers.
            new Handler().postDelayed(() -> executeManager(mCursorManager.get(), mResultHandler, defaultErrorsHandler(), animatedForce), INITIAL_DELAY);
        }
    }

    /**
     * Subclasses can override this to change how the manager is called; by default every argument
     * goes straight to getData.
     */
    protected void executeManager(CursorManager manager, Receiver<Cursor> handler, Receiver<Throwable> errorsHandler, boolean animatedForce) {
        manager.getData(handler, errorsHandler, animatedForce);
    }

    protected Maybe<CursorManager> cursorManager() {
        return mCursorManager;
    }

    @Override
    protected boolean showEmptyView() {
        // A manager that implements ActualityChecker decides emptiness through hasActualData.
        if (cursorManager().isPresent()) {
            if (cursorManager().get() instanceof ActualityChecker) {
                ActualityChecker actualityChecker = (ActualityChecker) cursorManager().get();
                return actualityChecker.hasActualData();
            } else {
                // think twice before replacing default implementation here
                // mb you need to build an ActualityChecker?
                return super.showEmptyView();
            }
        } else {
            return super.showEmptyView();
        }
    }
}
