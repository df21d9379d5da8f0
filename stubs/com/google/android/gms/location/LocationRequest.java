package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (Google Play services is not on this host):
 * the interval, priority and number of updates that FusedLocationProviderApi turns into a
 * LocationManager request. The fastest interval is kept but has no counterpart there.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long mInterval;
    long mFastestInterval;
    int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    int mNumUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        mNumUpdates = numUpdates;
        return this;
    }
}
