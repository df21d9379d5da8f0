/*
 * Shows every BackgroundType as a checkable item in a list and keeps one of them as the current
 * selection. The adapter holds the type array and the selected value. Each view holder binds one
 * type and marks it checked when it is the selected one. A tap goes back through
 * onBackgroundTypeUpdated, which stores the new choice, tells the listener and rebinds all items
 * so that only one stays checked.
 */
package by.dalviria.finance.android.ui.fragments.settings.widget.background;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.ui.utils.ViewCustomizer;
import by.dalviria.finance.android.ui.widget.OnSelectedChanged;
import by.dalviria.shared.widget.BackgroundType;

public class BackgroundTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BackgroundType[] mBackgroundTypes;
    private final OnSelectedChanged<BackgroundType> mOnCheckChanged;
    /**
     * The current selection. It may be null when the caller passes none, and then no item shows as
     * checked; only onBackgroundTypeUpdated changes it after construction.
     */
    private BackgroundType mBackgroundType;

    BackgroundTypeAdapter(final BackgroundType[] backgroundTypes, final BackgroundType backgroundType,
                          final OnSelectedChanged<BackgroundType> onCheckChanged) {
        mBackgroundTypes = backgroundTypes;
        mBackgroundType = backgroundType;
        mOnCheckChanged = onCheckChanged;
    }

    public BackgroundType getSelected() {
        return mBackgroundType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_item_background_type, parent, false);

        // Each item gets an equal share of the parent's measured width, so all types fit side by
        // side. For example, a 900px parent with 3 types gives each item 300px.
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(parent.getMeasuredWidth() / getItemCount(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new BackgroundTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BackgroundTypeViewHolder) {
            ((BackgroundTypeViewHolder) holder).bind(mBackgroundTypes[position]);
        }
    }

    /**
     * The selection is stored before the listener runs, so a listener that calls getSelected()
     * already sees the new value. notifyDataSetChanged then rebinds every item so the previous
     * check mark clears.
     */
    private void onBackgroundTypeUpdated(final BackgroundType backgroundType) {
        mBackgroundType = backgroundType;

        if (mOnCheckChanged != null) {
            mOnCheckChanged.onSelectedChanged(backgroundType);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mBackgroundTypes.length;
    }


    class BackgroundTypeViewHolder extends RecyclerView.ViewHolder {

        private final View mParent;
        private final View mCheckBox;
        private final TextView mTitle;

        BackgroundTypeViewHolder(final View itemView) {
            super(itemView);
            mParent = itemView;
            mCheckBox = itemView.findViewById(R.id.checkbox);
            mTitle = (TextView) itemView.findViewById(R.id.title);

        }

        void bind(final BackgroundType backgroundType) {
            // Checked state is an identity comparison against the adapter's selection, which works
            // because the values are enum constants. The isChecked argument is ignored, so any
            // toggle of this item selects its type.
            ViewCustomizer.makeCheckable(mParent, mCheckBox, mBackgroundType == backgroundType,
                    isChecked -> onBackgroundTypeUpdated(backgroundType), false);

            mTitle.setText(backgroundType.getTitleRes());
        }
    }
}
