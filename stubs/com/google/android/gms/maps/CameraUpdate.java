package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services' CameraUpdate (Google Play services is not on this host): a
 * camera move made by CameraUpdateFactory, worked out against the camera and size of the map it is
 * applied to.
 */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
