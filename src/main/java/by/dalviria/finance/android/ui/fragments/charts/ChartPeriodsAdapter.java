/*
 * Shows the given chart periods as rows and tracks which one is selected. CUSTOM gets its own row
 * layout with no title, and the other periods show their title resource. Tapping a row selects its
 * period through updateSelected, which redraws every row, while setSelected redraws only the old
 * and the new row. Each bound row marks itself selected by comparing its period with mSelected.
 */
package by.dalviria.finance.android.ui.fragments.charts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.dalviria.finance.android.R;

import java.util.Arrays;
import java.util.List;

public class ChartPeriodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_FIXED_PERIOD = 0;
    private static final int ITEM_TYPE_CUSTOM_PERIOD = 1;

    private List<ChartPeriod> mPeriods;
    private ChartPeriod mSelected;

    /**
     * periods must not be empty, since the first one becomes selected. Arrays.asList gives a
     * fixed-size list backed by the array.
     */
    public ChartPeriodsAdapter(ChartPeriod[] periods) {
        mPeriods = Arrays.asList(periods);
        mSelected = periods[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_FIXED_PERIOD)
            return new FixedPeriodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chart_fixed_period, parent, false));

        return new CustomPeriodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chart_custom_period, parent, false));
    }

    /**
     * The custom holder only refreshes its selected state, because its click is set once in its
     * constructor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedPeriodViewHolder)
            ((FixedPeriodViewHolder) holder).bind(mPeriods.get(position));
        else if (holder instanceof CustomPeriodViewHolder)
            ((CustomPeriodViewHolder) holder).update();
    }

    @Override
    public int getItemCount() {
        return mPeriods.size();
    }

    /**
     * CUSTOM gets the custom type at whatever position it sits.
     */
    @Override
    public int getItemViewType(int position) {
        if (mPeriods.get(position) == ChartPeriod.CUSTOM)
            return ITEM_TYPE_CUSTOM_PERIOD;

        return ITEM_TYPE_FIXED_PERIOD;
    }

    public void updateSelected(ChartPeriod selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    public ChartPeriod getSelected() {
        return mSelected;
    }

    /**
     * Example: periods [WEEK, MONTH, CUSTOM] with WEEK selected; setSelected(MONTH) notifies only
     * positions 0 and 1. Selecting the period that is already selected does nothing.
     */
    public void setSelected(ChartPeriod selected) {
        if(mSelected != selected) {
            ChartPeriod removed = mSelected;
            mSelected = selected;
            notifyItemChanged(mPeriods.indexOf(removed));
            notifyItemChanged(mPeriods.indexOf(selected));
        }
    }

    class CustomPeriodViewHolder extends RecyclerView.ViewHolder {

        private final View mItemView;

        CustomPeriodViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Calls updateSelected even when CUSTOM is already selected, which redraws every row.
            itemView.setOnClickListener(v -> ChartPeriodsAdapter.this.updateSelected(ChartPeriod.CUSTOM));
        }

        public void update() {
            mItemView.setSelected(ChartPeriodsAdapter.this.mSelected == ChartPeriod.CUSTOM);
        }
    }

    class FixedPeriodViewHolder extends RecyclerView.ViewHolder {

        private final View mParent;
        private final TextView mTitle;

        FixedPeriodViewHolder(View itemView) {
            super(itemView);
            mParent = itemView;
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * The listener is reset on each bind because recycled holders show different periods. A
         * click on the period that is already selected is ignored.
         */
        void bind(ChartPeriod chartPeriod) {
            mParent.setOnClickListener(v -> {
                if (ChartPeriodsAdapter.this.mSelected != chartPeriod) {
                    ChartPeriodsAdapter.this.updateSelected(chartPeriod);
                }
            });
            mTitle.setText(chartPeriod.getTitle());
            mParent.setSelected(ChartPeriodsAdapter.this.mSelected == chartPeriod);
        }
    }
}
