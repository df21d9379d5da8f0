package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' MapView (Google Play services is not on this host): a plain
 * FrameLayout that holds one stand-in GoogleMap, which draws its markers and info windows as child
 * views. getMapAsync hands the map over on the main looper; the camera is kept across
 * onSaveInstanceState and onCreate.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LATITUDE = "com.google.android.gms.maps.MapView.latitude";
    private static final String KEY_LONGITUDE = "com.google.android.gms.maps.MapView.longitude";
    private static final String KEY_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        GoogleMap map = getMap();
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE)), savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mMap != null) {
            CameraPosition camera = mMap.getCameraPosition();
            outState.putDouble(KEY_LATITUDE, camera.target.latitude);
            outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
            outState.putFloat(KEY_ZOOM, camera.zoom);
        }
    }

    public void onResume() {
        // Nothing runs while paused, so there is nothing to start again.
    }

    public void onPause() {
        // Nothing runs in the background to stop.
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    public void onLowMemory() {
        // The stand-in keeps no caches to drop.
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap map = getMap();
        mHandler.post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (mMap != null) {
            mMap.placeViews();
        }
    }

    private GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }
}
