package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (Google Play services is not on this host): keeps the
 * screen name and writes each hit, with the screen name, to the log.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        if (mScreenName != null) {
            hit.put("screen", mScreenName);
        }
        hit.putAll(params);
        Log.i(TAG, mTrackingId + " " + hit);
    }
}
