package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play services' Projection (Google Play services is not on this host): maps
 * degrees to view pixels and back, linearly, for the camera at the time it was made. The camera
 * target is at the centre of the view; at zoom z one degree is 256 * 2^z / 360 dp on both axes.
 */
public final class Projection {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE_DP = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = pixelsPerDegree(mCamera.zoom);
        return new Point((int) Math.round(mWidth / 2.0 + (location.longitude - mCamera.target.longitude) * scale),
                (int) Math.round(mHeight / 2.0 - (location.latitude - mCamera.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, mHeight), fromScreen(mWidth, 0)));
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    /**
     * The zoom, within the map's limits, at which one degree takes the given pixels.
     */
    float zoomFor(double pixelsPerDegree) {
        double zoom = Math.log(pixelsPerDegree * 360 / (TILE_SIZE_DP * mDensity)) / Math.log(2);
        // Rounded down to a float, so that what must fit still does.
        float rounded = (float) zoom;
        return clampZoom(rounded > zoom ? Math.nextDown(rounded) : rounded);
    }

    static float clampZoom(float zoom) {
        if (Float.isNaN(zoom) || zoom > MAX_ZOOM) {
            return MAX_ZOOM;
        }
        return Math.max(MIN_ZOOM, zoom);
    }

    private LatLng fromScreen(double x, double y) {
        double scale = pixelsPerDegree(mCamera.zoom);
        return new LatLng(mCamera.target.latitude - (y - mHeight / 2.0) / scale,
                mCamera.target.longitude + (x - mWidth / 2.0) / scale);
    }

    private double pixelsPerDegree(float zoom) {
        return TILE_SIZE_DP * mDensity * Math.pow(2, zoom) / 360;
    }
}
