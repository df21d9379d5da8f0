package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLng (Google Play services is not on this host): a plain
 * pair of degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
