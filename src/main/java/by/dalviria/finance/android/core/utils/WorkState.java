/*
 * Lists the opening states a place can be in. Each state has an integer key, a schedule string
 * resource, and two icon maps, one for branch markers and one for rate markers. Each icon map is
 * keyed by a Keys marker chosen from how many items a marker stands for: one, two, or more.
 * PlaceUtils.currentWorkState picks the state, getScheduleString turns it into text, and fromInt
 * maps a stored key back to a state.
 */
package by.dalviria.finance.android.core.utils;

import android.support.v4.util.Pair;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.orm.entities.Place;
import by.dalviria.shared.util.Maps;

import java.util.Map;

public enum WorkState {
    /**
     * Key -1 with yellow icons. PLACE_TIME shares the key, and UNKNOWN is declared first, so
     * fromInt(-1) returns UNKNOWN.
     */
    UNKNOWN(-1,
            R.string.schedule_unknown_time,
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_yellow),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_yellow),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_yellow)
            ),
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_yellow),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_yellow),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_yellow)
            )
    ),
    /**
     * Key 0 with red icons. DAY_OFF shares the key, and CLOSED is declared first, so fromInt(0)
     * returns CLOSED.
     */
    CLOSED(0,
            R.string.schedule_closed,
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_red),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_red),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_red)
            ),
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_red),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_red),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_red)
            )

    ),
    /**
     * Same key and icons as CLOSED; only its string resource differs.
     */
    DAY_OFF(0,
            R.string.schedule_day_off,
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_red),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_red),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_red)
            ),
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_red),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_red),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_red)
            )

    ),
    /**
     * Key 1 with green icons. ROUND_DAYS shares the key, and OPENED is declared first, so
     * fromInt(1) returns OPENED.
     */
    OPENED(1,
            R.string.schedule_opened,
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_green),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_green),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_green)
            ),
            Maps.toMap(
                    new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_green),
                    new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_green),
                    new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_green)
            )
    ) {
        @Override
        public String getScheduleString(Place place) {
            // The base string is used as a format whose one argument is today's closing time, so a
            // close time of 72000 seconds prints 20:00. currentWorkState sets OPENED only after a
            // schedule matched today's mask, and currentSchedule searches with that same mask, so
            // a schedule is found when the state came from there.
            return String.format(super.getScheduleString(place),
                                 PlaceUtils.getTime(PlaceUtils.currentSchedule(place).getCloseTime()));
        }
    },
    /**
     * Round-the-clock state: green like OPENED, but its string takes no closing time.
     */
    ROUND_DAYS(1,
               R.string.schedule_round_days,
               Maps.toMap(
                       new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_green),
                       new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_green),
                       new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_green)
               ),
               Maps.toMap(
                       new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_green),
                       new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_green),
                       new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_green)
               )
    ),
    /**
     * Chosen when a schedule's mask carries the 0x80 bit; it has yellow icons, like UNKNOWN.
     */
    PLACE_TIME(-1,
               R.string.schedule_place_time,
               Maps.toMap(
                       new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_branch_yellow),
                       new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_branch_double_yellow),
                       new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_branch_group_yellow)
               ),
               Maps.toMap(
                       new Pair<>(Keys.SINGLE_MARKER, R.drawable.ic_map_rate_yellow),
                       new Pair<>(Keys.DOUBLE_MARKER, R.drawable.ic_map_rate_double_yellow),
                       new Pair<>(Keys.GROUP_MARKER, R.drawable.ic_map_rate_group_yellow)
               )
    )
    ;

    /**
     * String resource read by getScheduleString; the constructor takes the key first and this id
     * second.
     */
    private final int mScheduleId;

    /**
     * Integer form returned by toInt and matched by fromInt; several constants share a value.
     */
    private final int mKey;

    /**
     * Maps a marker key to a drawable resource id for branch markers; mRatesMarkers does the same
     * for rate markers.
     */
    private final Map<String, Integer> mBranchesMarkers;

    private final Map<String, Integer> mRatesMarkers;

    WorkState(int key, int scheduleId, Map<String, Integer> branchesMarkers, Map<String, Integer> ratesMarkers) {
        this.mKey = key;
        this.mScheduleId = scheduleId;
        this.mBranchesMarkers = branchesMarkers;
        this.mRatesMarkers = ratesMarkers;
    }

    public int toInt() {
        return mKey;
    }

    /**
     * A count of 1 picks the single icon and 2 the double icon; any other count, including 0 or a
     * negative one, picks the group icon. Every constant supplies all three keys in both maps, so
     * the unboxed lookup always finds a value.
     */
    public int getBranchMarkerId(int branchSize) {
        return mBranchesMarkers.get(getKey(branchSize));
    }

    public int getRateMarkerId(int ratesSize) {
        return mRatesMarkers.get(getKey(ratesSize));
    }

    private String getKey(int branchSize) {
        if (branchSize == 1) {
            return Keys.SINGLE_MARKER;
        } else if (branchSize == 2) {
            return Keys.DOUBLE_MARKER;
        }
        return Keys.GROUP_MARKER;
    }

    /**
     * Resolves the resource through the application singleton, so FinanceTutBy must be set up
     * first; only OPENED's override reads place.
     */
    public String getScheduleString(Place place) {
        return FinanceTutBy.getInstance().getString(mScheduleId);
    }

    public static WorkState fromInt(int value) {
        // A linear scan in declaration order returns the first constant with that key; any
        // unmatched value falls back to UNKNOWN.
        for (WorkState workState : WorkState.values()) {
            if (workState.toInt() == value) {
                return workState;
            }
        }
        return UNKNOWN;
    }

}
