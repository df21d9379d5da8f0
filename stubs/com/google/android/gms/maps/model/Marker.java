package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Stand-in for Google Play services' Marker (Google Play services is not on this host): a marker on
 * the stand-in map. Showing or hiding its info window tells the map, which draws the window.
 */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final Consumer<Marker> mOnInfoWindowChanged;
    private boolean mInfoWindowShown;

    /**
     * Made by the stand-in map, which is told of each info window change.
     */
    public Marker(MarkerOptions options, Consumer<Marker> onInfoWindowChanged) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mOnInfoWindowChanged = onInfoWindowChanged;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mOnInfoWindowChanged.accept(this);
    }

    public void hideInfoWindow() {
        if (mInfoWindowShown) {
            mInfoWindowShown = false;
            mOnInfoWindowChanged.accept(this);
        }
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
