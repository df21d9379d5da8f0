/*
 * Lists a branch's opening hours as seven fixed rows, Monday through Sunday, however many Schedule
 * entries it is given. Each row position maps to a WeekDay. PlaceUtils then looks up either that
 * day's display text or its Schedule entry in the stored list.
 */
package by.dalviria.finance.android.ui.fragments.branch.details.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.utils.PlaceUtils;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<Schedule> implements ListAdapter<Schedule> {

    /**
     * Kept here instead of in ArrayAdapter's own list, so the count, items and row text all come
     * from the overrides below.
     */
    private final List<Schedule> mSchedules;

    /**
     * Declaration order matters because byPosition indexes values(), so a constant's ordinal
     * equals its row position; key repeats that same 0 to 6 numbering.
     */
    public enum WeekDay {
        Monday(R.string.monday, 0),
        Tuesday(R.string.tuesday, 1),
        Wednesday(R.string.wednesday, 2),
        Thursday(R.string.thursday, 3),
        Friday(R.string.friday, 4),
        Saturday(R.string.saturday, 5),
        Sunday(R.string.sunday, 6);

        private final int mTitle;
        private final int mKey;

        WeekDay(int title, int key) {
            mTitle = title;
            mKey = key;
        }

        /**
         * Returns the day at that index in declaration order, for example 5 gives Saturday. Values
         * outside 0 to 6 throw IndexOutOfBoundsException, and getCount keeps list positions within
         * that range.
         */
        private static WeekDay byPosition(int area) {
            return Arrays.asList(values()).get(area);
        }

        public int title() {
            return mTitle;
        }

        public int key() {
            return mKey;
        }
    }

    public ScheduleAdapter(Context context, List<Schedule> input) {
        // No list is passed to the superclass, so its internal list stays empty and getCount and
        // getItem are overridden to use mSchedules instead.
        super(context, R.layout.list_item_schedule, R.id.schedule);
        mSchedules = input;
    }

    @Override
    public int getCount() {
        // Always 7, one row per weekday, independent of the size of mSchedules.
        return WeekDay.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_schedule, null, true);
            viewHolder = new ViewHolder();
            viewHolder.mWeekDay = (TextView) convertView.findViewById(R.id.week_day);
            viewHolder.mSchedule = (TextView) convertView.findViewById(R.id.schedule);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position 0 maps to Monday and position 6 to Sunday.
        final WeekDay day = WeekDay.byPosition(position);
        viewHolder.mWeekDay.setText(day.title());
        viewHolder.mSchedule
                .setText(PlaceUtils
                        .getSchedule(
                                getContext(),
                                mSchedules,
                                day
                        )
                );

        return convertView;
    }

    @Override public int getPosition(Schedule item) {
        return 0;
    }

    @Override
    public Schedule getItem(int position) {
        // Returns whatever Schedule PlaceUtils finds in mSchedules for the weekday at this
        // position.
        return PlaceUtils.getSchedule(mSchedules, WeekDay.byPosition(position));
    }

    private static class ViewHolder {
        private TextView mWeekDay;
        private TextView mSchedule;
    }

}
