/*
 * Checks PlaceUtils against schedules built from server JSON through Schedule.createFromJson. It
 * covers currentWorkState and currentScheduleString for the present moment, and getSchedule for
 * single week days. Day masks are computed from today's date, so the expectations hold on
 * whichever day the tests run.
 */
package by.dalviria.finance.android.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.finance.android.orm.entities.Schedule;
import by.dalviria.finance.android.ui.fragments.branch.details.schedule.ScheduleAdapter.WeekDay;

/**
 * Work states and week schedules read from schedules in the server's form (days: 64 is Monday ...
 * 1 is Sunday, 128 the building's hours; open and close in seconds after midnight).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceUtilsTest {
    /**
     * getValue is 1 for Monday up to 7 for Sunday, so Monday gives 1 << 6 = 64 and Sunday gives 1
     * << 0 = 1, matching the server's bits.
     */
    private static final int TODAY = 1 << (7 - LocalDate.now().getDayOfWeek().getValue());
    /**
     * All seven day bits except today's; on a Monday this is 127 & ~64 = 63.
     */
    private static final int OTHER_DAYS = 127 & ~TODAY;

    @Test
    public void workStateFollowsTodaysSchedule() throws Exception {
        // 127 sets every day bit, and 0 to 86400 spans the whole day, which reads as open round
        // the clock.
        assertEquals(WorkState.ROUND_DAYS, PlaceUtils.currentWorkState(place(schedule(127, 0, 86400))));
        // Open today from second 1 to 86399 (23:59:59). The schedule string shows that close time
        // in hours and minutes.
        assertEquals(WorkState.OPENED, PlaceUtils.currentWorkState(place(schedule(TODAY, 1, 86399))));
        assertEquals("Работает до 23:59", PlaceUtils.currentScheduleString(place(schedule(TODAY, 1, 86399))));
        // 0 to 1 ends one second after midnight, so today is a work day but the place is shut.
        assertEquals(WorkState.CLOSED, PlaceUtils.currentWorkState(place(schedule(TODAY, 0, 1))));
        assertEquals(WorkState.DAY_OFF, PlaceUtils.currentWorkState(place(schedule(OTHER_DAYS, 0, 86400))));
        // 255 adds the 128 bit to all seven days, and the state becomes PLACE_TIME instead of a
        // day-based one.
        assertEquals(WorkState.PLACE_TIME, PlaceUtils.currentWorkState(place(schedule(255, 0, 86400))));
        // A place with no schedules has an unknown state.
        assertEquals(WorkState.UNKNOWN, PlaceUtils.currentWorkState(place()));
        // Another day's schedule, before or after today's, does not make today a day off.
        assertEquals(WorkState.OPENED, PlaceUtils.currentWorkState(place(schedule(OTHER_DAYS, 0, 1), schedule(TODAY, 1, 86399))));
        assertEquals(WorkState.OPENED, PlaceUtils.currentWorkState(place(schedule(TODAY, 1, 86399), schedule(OTHER_DAYS, 0, 1))));
    }

    @Test
    public void weekScheduleReadsTheServersDays() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Monday to Friday, and Saturday apart.
        final List<Schedule> week = Arrays.asList(schedule(124, 32400, 68400), schedule(2, 36000, 57600));
        assertEquals("9:00–19:00", PlaceUtils.getSchedule(context, week, WeekDay.Monday));
        assertEquals("9:00–19:00", PlaceUtils.getSchedule(context, week, WeekDay.Friday));
        assertEquals("10:00–16:00", PlaceUtils.getSchedule(context, week, WeekDay.Saturday));
        // Sunday's bit 1 is in neither mask, so the day-off text is expected.
        assertEquals("Выходной", PlaceUtils.getSchedule(context, week, WeekDay.Sunday));
    }

    private static Schedule schedule(int days, int open, int close) throws Exception {
        return Schedule.createFromJson(new JSONObject("{\"days\": " + days + ", \"open\": " + open + ", \"close\": " + close + "}"));
    }

    private static Place place(Schedule... schedules) {
        // Only the id and schedules matter here. The other arguments are null or empty, and the
        // schedule list is a mutable copy.
        return new Place(1, null, "", null, "", "", null, null, null, new ArrayList<>(Arrays.asList(schedules)), new ArrayList<>());
    }
}
