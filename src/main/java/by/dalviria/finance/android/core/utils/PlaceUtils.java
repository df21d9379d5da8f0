/*
 * Derives a place's opening state and its schedule text from the place's Schedule list. Each
 * schedule carries a day bitmask plus open and close times in seconds of the day. Lookups match a
 * day by ANDing masks, and currentWorkState folds all of a place's schedules into one WorkState.
 * WorkState then renders that state as text. Helpers for phone numbers and per-weekday schedule
 * strings sit alongside.
 */
package by.dalviria.finance.android.core.utils;

import android.content.Context;
import android.text.TextUtils;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.branch.details.schedule.ScheduleAdapter;
import by.dalviria.finance.android.ui.utils.PhoneUtils;
import by.dalviria.shared.observable.Maybe;

import java.util.Collection;
import java.util.List;

public class PlaceUtils {

    public static String currentScheduleString(Place place) {
        return currentWorkState(place).getScheduleString(place);
    }

    /**
     * Formats seconds since midnight as H:MM with unpadded hours. Values above 86400 wrap, so
     * 90000 becomes 3600 and prints 1:00. Exactly 86400 does not wrap and prints 24:00, and 34200
     * prints 9:30.
     */
    public static String getTime(Integer time) {
        if (time > 86400) {
            time = time % 86400;
        }
        Integer hours = time / 3600;
        Integer minutes = (time - (hours * 3600)) / 60;
        return hours + ":" + (minutes < 10 ? "0" + minutes : minutes);
    }

    public static Schedule currentSchedule(Place place) {
        return getSchedule(place.getSchedules(), Schedule.now().getDaysMask());
    }

    /**
     * Returns the first schedule in iteration order whose mask shares any bit with currentDayMask,
     * or null when none match.
     */
    public static Schedule getSchedule(Collection<Schedule> schedules, int currentDayMask) {
        for (Schedule schedule : schedules) {
            if ((schedule.getDaysMask() & currentDayMask) > 0) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Later schedules overwrite earlier results, so the last schedule that carries the 0x80 bit or
     * matches today decides. DAY_OFF is set only while nothing else has been found. A null
     * schedule list, like an empty one, yields UNKNOWN.
     */
    public static WorkState currentWorkState(Place place) {
        WorkState workState = WorkState.UNKNOWN;
        final Schedule now = Schedule.now();
        if (place.getSchedules() != null) {
            for (Schedule schedule : place.getSchedules()) {
                // bit 0x80 of the days mask marks a place-time schedule
                if ((schedule.getDaysMask() & 0x80) > 0) {
                    workState = WorkState.PLACE_TIME;
                } else if ((schedule.getDaysMask() & now.getDaysMask()) > 0) {
                    // A span from 0 to 86400 counts as round the clock, whatever the current time.
                    if (schedule.getOpenTime() == 0 && schedule.getCloseTime() == 86400) {
                        workState = WorkState.ROUND_DAYS;
                    } else {
                        // Both comparisons are strict, so when the times from Schedule.now() equal
                        // the schedule's bounds exactly, the result is CLOSED.
                        if (schedule.getOpenTime() < now.getOpenTime() && schedule.getCloseTime() > now.getCloseTime()) {
                            workState = WorkState.OPENED;
                        } else {
                            workState = WorkState.CLOSED;
                        }
                    }
                } else if (workState == WorkState.UNKNOWN) {
                    workState = WorkState.DAY_OFF;
                }
            }
        }
        return workState;
    }

    public static Maybe<List<String>> getPhones(Place place) {
        // A null or empty phone gives an empty Maybe; otherwise PhoneUtils splits the raw string
        // into numbers.
        return TextUtils.isEmpty(place.getPhone()) ? Maybe.<List<String>>empty() : Maybe.of(PhoneUtils.splitNumbers(place.getPhone()));
    }

    public static Schedule getSchedule(Collection<Schedule> schedules, ScheduleAdapter.WeekDay weekDay) {
        // Turns the weekday key into a one-bit mask, so key 2 gives 0b100 = 4, then reuses the
        // mask lookup.
        return getSchedule(schedules, 1 << weekDay.key());
    }

    public static String getSchedule(Context context, List<Schedule> schedules, ScheduleAdapter.WeekDay weekDay) {
        // When a schedule matches, the schedule resource is filled with the open and close times
        // as H:MM; when none matches, the day reads as a day off.
        Schedule schedule = getSchedule(schedules, weekDay);
        if (schedule != null) {
            return String.format(context.getString(R.string.schedule),
                                 getTime(schedule.getOpenTime()),
                                 getTime(schedule.getCloseTime()));
        } else {
            return context.getString(R.string.schedule_day_off);
        }
    }
}
