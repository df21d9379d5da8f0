/*
 * Unlike the real map, no streets or imagery are drawn, so the map type only changes a background
 * colour.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleMap (Google Play services is not on this host). It keeps
 * the camera, the markers, the listeners and the map type, and draws into its MapView: a plain
 * background, each marker as an image view (its icon, or a small red dot) placed by the linear
 * Projection, and one info window above its marker (from the InfoWindowAdapter, else title and
 * snippet). A tap on a marker goes to the marker click listener (when there is none, or it returns
 * false, the info window opens and the camera centres on the marker); a tap on the info window goes
 * to the info window click listener. Camera changes are reported on the main looper after the
 * move; animations end at once. With my location enabled it follows Android's LocationManager.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MARKER_DOT_DP = 16;
    private static final long MY_LOCATION_INTERVAL_MS = 1000;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final Map<Marker, View> mMarkers = new LinkedHashMap<>();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), Projection.MIN_ZOOM);
    private int mMapType;
    private boolean mCameraChangePosted;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private final android.location.LocationListener mMyLocationListener = this::onMyLocation;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    GoogleMap(MapView mapView) {
        mMapView = mapView;
        setMapType(MAP_TYPE_NORMAL);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // Before the view is laid out, the screen's size stands for the view's.
        int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : metrics.widthPixels;
        int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : metrics.heightPixels;
        return new Projection(mCameraPosition, width, height, metrics.density);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.apply(mCameraPosition, getProjection());
        mCameraPosition = CameraPosition.fromLatLngZoom(position.target, Projection.clampZoom(position.zoom));
        placeViews();
        if (!mCameraChangePosted) {
            mCameraChangePosted = true;
            mHandler.post(() -> {
                mCameraChangePosted = false;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
            });
        }
    }

    /**
     * The camera jumps to the end at once; the callback hears onFinish on the main looper.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // Only onFinish is ever posted. The real map calls onCancel when a later camera move
            // interrupts an animation, which cannot happen here because every move ends at once.
            mHandler.post(callback::onFinish);
        }
    }

    public void setMapType(int type) {
        mMapType = type;
        mMapView.setBackgroundColor(type == MAP_TYPE_SATELLITE ? Color.rgb(0x4a, 0x5d, 0x3f) : Color.rgb(0xe8, 0xe6, 0xdf));
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Starts or stops following Android's LocationManager on each enabled provider; like the real
     * map it needs the location permission.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The real map also draws a my-location dot and button from these fixes. Here they only
        // feed getMyLocation and the change listener, and nothing is drawn.
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // It only repeats the other providers' fixes.
                    continue;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                    mMyLocation = last;
                }
                locationManager.requestLocationUpdates(provider, MY_LOCATION_INTERVAL_MS, 0f, mMyLocationListener, Looper.getMainLooper());
            }
            if (mMyLocation != null) {
                Location first = mMyLocation;
                mHandler.post(() -> onMyLocation(first));
            }
        } else {
            locationManager.removeUpdates(mMyLocationListener);
            mMyLocation = null;
        }
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::onInfoWindowChanged);
        ImageView view = new ImageView(context());
        Drawable icon = options.getIcon() != null ? options.getIcon().getDrawable(context()) : null;
        if (icon == null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = dp(MARKER_DOT_DP);
            dot.setSize(size, size);
            icon = dot;
        }
        view.setImageDrawable(icon);
        view.setLayoutParams(new FrameLayout.LayoutParams(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight())));
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(v -> onMarkerTapped(marker));
        mMarkers.put(marker, view);
        mMapView.addView(view);
        if (mInfoWindow != null) {
            mInfoWindow.bringToFront();
        }
        placeViews();
        return marker;
    }

    public void clear() {
        for (View view : mMarkers.values()) {
            mMapView.removeView(view);
        }
        mMarkers.clear();
        removeInfoWindow();
    }

    /**
     * Puts each marker's bottom centre on its position and the info window above its marker.
     */
    void placeViews() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, View> entry : mMarkers.entrySet()) {
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            View view = entry.getValue();
            view.setTranslationX(point.x - view.getLayoutParams().width / 2f);
            view.setTranslationY(point.y - view.getLayoutParams().height);
        }
        if (mInfoWindow != null) {
            Point point = projection.toScreenLocation(mInfoWindowMarker.getPosition());
            mInfoWindow.setTranslationX(point.x - mInfoWindow.getMeasuredWidth() / 2f);
            mInfoWindow.setTranslationY(point.y - mMarkers.get(mInfoWindowMarker).getLayoutParams().height - mInfoWindow.getMeasuredHeight());
        }
    }

    void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        setMyLocationEnabled(false);
    }

    private void onMarkerTapped(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom), 0, null);
    }

    private void onInfoWindowChanged(Marker marker) {
        if (!mMarkers.containsKey(marker)) {
            return;
        }
        if (marker.isInfoWindowShown()) {
            // One info window at a time: the one shown before closes.
            Marker previous = mInfoWindowMarker;
            removeInfoWindow();
            if (previous != null && previous != marker) {
                previous.hideInfoWindow();
            }
            if (!showInfoWindow(marker)) {
                // Nothing to show (no view and no title): the marker has no window open.
                marker.hideInfoWindow();
            }
        } else if (marker == mInfoWindowMarker) {
            removeInfoWindow();
        }
    }

    private boolean showInfoWindow(Marker marker) {
        View content = null;
        if (mInfoWindowAdapter != null) {
            content = mInfoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    content = frame(contents);
                }
            }
        }
        if (content == null && marker.getTitle() != null) {
            content = frame(defaultContents(marker));
        }
        if (content == null) {
            return false;
        }
        // The window is one tap target, as the real one is a picture: its inner views get no
        // touches.
        FrameLayout window = new FrameLayout(context()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.addView(content);
        window.setOnClickListener(v -> {
            if (mOnInfoWindowClickListener != null) {
                mOnInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        window.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        // Layout may measure the window again, within the map's width: place it again then.
        window.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> placeViews());
        mMapView.addView(window);
        placeViews();
        return true;
    }

    private void removeInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    /**
     * A white padded box takes the place of the real map's speech-bubble frame around
     * getInfoContents or the title and snippet.
     */
    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(context());
        frame.setBackgroundColor(Color.WHITE);
        int padding = dp(8);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        LinearLayout contents = new LinearLayout(context());
        contents.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context());
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        contents.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context());
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            contents.addView(snippet);
        }
        return contents;
    }

    private void onMyLocation(Location location) {
        if (!mMyLocationEnabled) {
            return;
        }
        mMyLocation = location;
        if (mOnMyLocationChangeListener != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    private int dp(float value) {
        return Math.round(value * context().getResources().getDisplayMetrics().density);
    }

    private Context context() {
        return mMapView.getContext();
    }
}
