package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' VisibleRegion (Google Play services is not on this host): the
 * bounds of what the map view shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
