/*
 * Stand-in for firebase-jobdispatcher's Trigger (the scheduler runs on the Play services host,
 * which is not here): an execution window, in seconds from scheduling. The stand-in dispatcher runs
 * a job at its window's start, and a recurring job again each window end after a run.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private final int mWindowStart;
    private final int mWindowEnd;

    private Trigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window: " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }

    int getWindowStart() {
        return mWindowStart;
    }

    int getWindowEnd() {
        return mWindowEnd;
    }
}
