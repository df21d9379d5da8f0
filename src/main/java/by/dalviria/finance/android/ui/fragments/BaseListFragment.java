/*
 * Base for screens that list a List of Data from a DataManager. onAttach creates the manager, and
 * a BaseDataManager also gets the unknown-host handler. onViewCreated shows progress and calls
 * refresh, which asks the manager for data. Each delivered list goes to mDataReceiver, which hides
 * progress, swaps in a new adapter and updates the time. A click maps its position straight to the
 * adapter's item.
 */
package by.dalviria.finance.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import by.dalviria.finance.android.managers.BaseDataManager;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.ui.fragments.base.BaseContentFragment;
import by.dalviria.finance.android.ui.widget.ListAdapter;
import by.dalviria.shared.observable.Receiver;

import java.util.List;

public abstract class BaseListFragment<Data, DataAdapter extends ListAdapter<Data>> extends BaseContentFragment<DataAdapter> {

    private DataManager<List<Data>> mDataManager;
    private DataAdapter mDataAdapter;
    /**
     * Wrapped by onVisible. An empty list keeps the header message, and a non-empty one hides it.
     */
    private Receiver<List<Data>> mDataReceiver = onVisible(new Receiver<List<Data>>() {
        @Override
        public void receive(List<Data> data) {
            hideProgress();
            showData(data);
            updateTime(mDataManager.timestamp());
            if (!data.isEmpty()) {
                hideHeaderMessage();
            }
        }
    });

    protected void showData(List<Data> data) {
        mDataAdapter = createListAdapter(data);
        setAdapter(mDataAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDataManager = createDataManager(activity);
        if (mDataManager instanceof BaseDataManager) {
            ((BaseDataManager) mDataManager).setInternetExceptionHandler(unknownHostHandler());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        refresh(false);
    }

    @Override
    public final void onItemClick(int position) {
        // Needs mDataAdapter, which is set only after a list has been delivered.
        onItemSelected(mDataAdapter.getItem(position));
    }

    protected abstract DataAdapter createListAdapter(List<Data> data);

    protected abstract void onItemSelected(Data data);

    protected abstract DataManager<List<Data>> createDataManager(Activity activity);

    @Override
    protected void refresh(boolean animatedForce) {
        updateData(mDataReceiver, animatedForce);
    }

    /**
     * refresh routes through here with the standard receiver, and subclasses may pass a different
     * one.
     */
    protected void updateData(Receiver<List<Data>> handler, boolean animatedForce){
        mDataManager.getData(handler, animatedForce);
    }
}
