/*
 * Shows a branch's weekly schedule for the Place passed in the "place" argument, with the bank's
 * name written into the layout's title view. No network or database is involved. The inline
 * DataManager hands the place's own schedules to the receiver straight away, and ScheduleAdapter
 * arranges them by weekday.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.managers.DataManager;
import by.dalviria.finance.android.operations.Operation;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.BaseListFragment;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import java.util.LinkedList;
import java.util.List;

public class ScheduleFragment extends BaseListFragment<Schedule, ScheduleAdapter> {

    /**
     * Read in onAttach; if the argument is missing it is null, and getData and onViewCreated then
     * fail when they dereference it.
     */
    private Place mPlace;

    //region gui
    @Override
    protected ScheduleAdapter createListAdapter(List<Schedule> initialItems) {
        return new ScheduleAdapter(getActivity(), initialItems);
    }

    @Override
    protected DataManager<List<Schedule>> createDataManager(Activity activity) {
        return new DataManager< List<Schedule>>() {
            @Override
            public Maybe<Operation> getData( Receiver<List<Schedule>> receiver, boolean doUpdate) {
                // Delivers a new LinkedList of the place's schedules synchronously, and doUpdate
                // is ignored, so every refresh yields the same data.
                receiver.receive(new LinkedList<>(mPlace.getSchedules()));
                // No background work is started, so there is no operation to return.
                return Maybe.empty();
            }

            @Override public long timestamp() {
                // A fixed 0, because this data has no real update time.
                return 0;
            }
        };
    }

    @Override
    protected Maybe<String> screenTrackingName() {
        return Maybe.of("DetailsDepartmentTimetable_");
    }

    @Override
    protected boolean areItemsEnabled() {
        return false;
    }

    @Override
    protected void onItemSelected(Schedule input) {
        /* no op */
    }

    @Override
    protected int listViewId() {
        return R.id.list_view;
    }

    @Override
    protected int indicatorContainer() {
        return R.id.main_content;
    }

    @Override
    protected int getInflateLayoutResId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public String getTitle() {
        return TutApplication.getInstance().getString(R.string.title_schedule);
    }

    // endregion


    //region interface
    @Override
    public void onAttach(Activity activity) {
        // Set before super.onAttach, so the place is already available if the base class creates
        // the data manager or adapter during attach.
        mPlace = (Place) getArguments().getSerializable("place");
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.title)).setText(mPlace.getBank().name());
    }

    @Override
    protected boolean hasAds() {
        return false;
    }
    // endregion
}
