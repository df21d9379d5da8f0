package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Google Play services is not on this host):
 * the status codes that GoogleApiAvailability answers with.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private ConnectionResult() {
    }
}
