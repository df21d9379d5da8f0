/*
 * Shows every StartScreens value as a checkable row and keeps track of which one is selected. The
 * selection starts as whatever constant matches the stored key. That can be null, and then no row
 * is checked. Tapping a row updates the selection and then notifies the callback. The callback is
 * expected to rebind the rows, because a tap does not refresh the other rows by itself.
 */
package by.dalviria.finance.android.ui.fragments.settings.start;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.utils.ViewCustomizer;
import by.dalviria.finance.android.ui.widget.OnSelectedChanged;

public class ChangeStartScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final OnSelectedChanged<StartScreens> mOnCheckChanged;
    /**
     * The order of this array sets the row order, and its length sets the item count.
     */
    private final StartScreens[] mStartScreens;

    /**
     * Rows compare against this value by identity, which works because enum constants are
     * singletons.
     */
    private StartScreens mStartScreen;

    ChangeStartScreenAdapter(StartScreens[] startScreens, String defaultSelectKey, OnSelectedChanged<StartScreens> onCheckChanged) {
        super();
        mStartScreens = startScreens;
        mStartScreen = StartScreens.findByKey(defaultSelectKey);
        mOnCheckChanged = onCheckChanged;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StartScreenViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_start_screen, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type is ever created, so this check always passes for holders made by this
        // adapter.
        if (holder instanceof StartScreenViewHolder) {
            ((StartScreenViewHolder) holder).bind(mStartScreens[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mStartScreens.length;
    }

    /**
     * The field is set before the callback runs, so a rebind triggered from inside the callback
     * already sees the new selection.
     */
    private void onStartScreenUpdated(StartScreens startScreen) {
        mStartScreen = startScreen;
        if (mOnCheckChanged != null) {
            mOnCheckChanged.onSelectedChanged(startScreen);
        }
    }

    class StartScreenViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final View mParent;
        private final View mCheckBox;

        StartScreenViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }

        void bind(StartScreens item) {
            // The checked state is worked out again on every bind from the current selection. A
            // recycled row therefore takes the state of the item it now shows, not the item it
            // showed before.
            ViewCustomizer.makeCheckable(mParent, mCheckBox, mStartScreen == item, s -> onStartScreenUpdated(item),
                    false);
            mTitle.setText(item.getTitle());
        }
    }
}
