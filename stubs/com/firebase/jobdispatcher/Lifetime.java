/*
 * Stand-in for firebase-jobdispatcher's Lifetime (the scheduler runs on the Play services host,
 * which is not here): how long a scheduled job is kept. Nothing reboots here, so both keep a job
 * for the whole run.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
