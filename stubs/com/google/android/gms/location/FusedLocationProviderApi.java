package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (Google Play services is not on this
 * host): hands on to Android's own LocationManager. The last location is the newest last known one
 * of the enabled providers. Updates come from one provider picked by the request's priority (GPS
 * first for high accuracy, else the network first), on the main looper, at the request's interval,
 * and stop after its number of updates. A new request for the same listener replaces the old one.
 * Like the real one, it needs the location permission.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mRequests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = locationManager(client);
        android.location.LocationListener previous = mRequests.remove(listener);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
        String provider = provider(locationManager, request.mPriority);
        if (provider == null) {
            return;
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            private int mUpdates;

            @Override
            public void onLocationChanged(Location location) {
                if (++mUpdates >= request.mNumUpdates) {
                    locationManager.removeUpdates(this);
                    mRequests.remove(listener, this);
                }
                listener.onLocationChanged(location);
            }
        };
        mRequests.put(listener, forward);
        locationManager.requestLocationUpdates(provider, request.mInterval, 0f, forward, Looper.getMainLooper());
    }

    private static String provider(LocationManager locationManager, int priority) {
        String first = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (locationManager.isProviderEnabled(first)) {
            return first;
        }
        if (locationManager.isProviderEnabled(second)) {
            return second;
        }
        return null;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
