/*
 * Base for screens that host a Google Maps MapView with zoom, location and map-type controls.
 * onViewCreated finds the views, passes the saved map bundle to MapView.onCreate and requests the
 * map asynchronously. When the map arrives, onMapReady configures it and requestStateRestore then
 * runs. Location fixes and camera moves are relayed into two StickyValue subscriptions. Lifecycle
 * calls are forwarded to the MapView. mCenterOffset, set by moveCenter, shifts the vertical centre
 * used when saving state and when focusing on a marker.
 */
package by.dalviria.finance.android.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.location.LocationDetector;
import by.dalviria.finance.android.notification.LocationNotification;
import by.dalviria.finance.android.notification.LocationProvider;
import by.dalviria.shared.storage.SerializedPreference;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.StickyValue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public abstract class BaseMapFragment extends BaseFragment implements LocationProvider, OnMapReadyCallback {
    /**
     * Duration in milliseconds of each animated camera move and zoom in this class.
     */
    public static final int ANIMATION_DURATION = 200;
    /**
     * Zoom used to focus on a single point, and the fallback when no zoom was saved.
     */
    private static final float FOCUS_ZOOM = 15f;
    private static final String KEY_MAP_TYPE = "map_type.key";
    private static final float DEFAULT_ZOOM = 11.0f;
    /**
     * Keeps the chosen map type across sessions, starting with the normal type.
     */
    private final SerializedPreference<Integer> mPersistentMapType = new SerializedPreference<>(FinanceTutBy.getInstance(), KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    private static final String BUNDLE_ZOOM = "map_zoom";
    private static final String BUNDLE_LAT = "map_lat";
    private static final String BUNDLE_LON = "map_lon";
    private static final String BUNDLE_MAP_STATE = "map_state";
    /**
     * onRequestPermissionsResult matches this code to recognise the location permission request.
     */
    private static final int REQUEST_CODE_LOCATION = 8;
    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Vertical pixel offset last passed to moveCenter; it is zero until then.
     */
    private int mCenterOffset;
    private View mControls;
    /**
     * Sticky holders fed by the map listeners that onMapReady installs.
     */
    private StickyValue<Location> mLocationChangedSubscription = new StickyValue<>();
    private StickyValue<CameraPosition> mCameraChangedSubscription = new StickyValue<>();
    private GoogleMap.OnMyLocationChangeListener mOnLocationChangedListener = location -> {
        mLocationChangedSubscription.receive(location);
    };
    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener = cameraPosition -> {
        mCameraChangedSubscription.receive(cameraPosition);
    };
    private LocationDetector mLocationDetector;

    /**
     * Needs mControls, which onViewCreated finds.
     */
    protected int getMapBottom() {
        return mControls.getBottom();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = view.findViewById(mapResourceId());
        mControls = view.findViewById(getControlsId());
        mControls.findViewById(R.id.zoom_in).setOnClickListener(view1 -> {
            zoomIn();
        });
        mControls.findViewById(R.id.zoom_out).setOnClickListener(view1 -> {
            zoomOut();
        });
        // When neither coarse nor fine location is granted, both are requested. Otherwise the
        // camera animates to the current location, or an error notice appears if no location is
        // known.
        mControls.findViewById(R.id.location).setOnClickListener(view1 -> {
            if (ActivityCompat.checkSelfPermission(BaseMapFragment.this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(BaseMapFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            } else if (!focusOnCurrentLocation(true)) {
                getNotificationsController().showError(new LocationNotification(getActivity(), R.string.focus_error_location_disabled));
            }
        });
        // On first creation the bundle stays null, so the MapView starts fresh.
        Bundle mapState = null;
        if(savedInstanceState != null){
            mapState = savedInstanceState.getBundle(BUNDLE_MAP_STATE);
        }
        mMapView.onCreate(mapState);
        // requestStateRestore runs only after onMapReady has stored mMap, so a restore that checks
        // isMapAvailable finds the map.
        mMapView.getMapAsync(map -> {
            onMapReady(map);
            requestStateRestore();
        });
        // The detector is created only when one location permission is already held; otherwise it
        // stays null until the permission callback grants one.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // The first granted entry is enough. It creates the detector, enables the my-location
            // layer if the map exists, tries to focus and returns without calling the parent. When
            // nothing is granted, the parent handles the result.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    mLocationDetector = new LocationDetector(((FinanceTutBy) TutApplication.getInstance()).getConfig());
                    if (isMapAvailable()) {
                        mMap.setMyLocationEnabled(true);
                    }
                    if (!focusOnCurrentLocation(true)) {
                        getNotificationsController().showError(new LocationNotification(getActivity(), R.string.focus_error_location_disabled));
                    }
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView writes its state into a nested bundle, which onViewCreated reads back under
        // the same key.
        Bundle mapState = new Bundle();
        mMapView.onSaveInstanceState(mapState);
        outState.putBundle(BUNDLE_MAP_STATE, mapState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(SharedPreferences.Editor editor) {
        if (isMapAvailable() && mMap.getCameraPosition() != null) {
            // Converts the camera target to pixels, subtracts mCenterOffset from y and converts
            // back. This saves the point shown that many pixels above the target: with offset 100
            // and the target at y=400, the point at y=300 is saved.
            Point mapCenter = getMap().getProjection().toScreenLocation(mMap.getCameraPosition().target);
            mapCenter.y -= mCenterOffset;
            LatLng realCenter = getMap().getProjection().fromScreenLocation(mapCenter);
            editor.putFloat(BUNDLE_LAT, (float) realCenter.latitude);
            editor.putFloat(BUNDLE_LON, (float) realCenter.longitude);
            // Values are saved as floats, so coordinates lose double precision.
            editor.putFloat(BUNDLE_ZOOM, mMap.getCameraPosition().zoom);
        }
        super.onSaveInstanceState(editor);
    }

    protected boolean onMarkerClicked(Marker marker) {
        return onMarkerClicked(marker, mCenterOffset);
    }

    /**
     * Toggles the info window. When showing it, the camera animates at the current zoom to the
     * point yDelta/2 pixels below the marker, so yDelta 200 gives 100 px. It always returns true.
     */
    protected boolean onMarkerClicked(Marker marker, int yDelta) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
            Point markerPoint = getMap().getProjection().toScreenLocation(marker.getPosition());
            markerPoint.y += yDelta / 2;
            animateCamera(getMap().getProjection().fromScreenLocation(markerPoint), mMap.getCameraPosition().zoom);
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(SharedPreferences editor) {
        // Missing keys fall back to the current camera target and FOCUS_ZOOM, so with nothing
        // saved the map stays centred but zooms to 15.
        if (isMapAvailable() && editor != null) {
            LatLng center = new LatLng(editor.getFloat(BUNDLE_LAT, (float) mMap.getCameraPosition().target.latitude),
                    editor.getFloat(BUNDLE_LON, (float) mMap.getCameraPosition().target.longitude));
            moveCamera(center, editor.getFloat(BUNDLE_ZOOM, FOCUS_ZOOM));
        }
    }

    protected abstract int getControlsId();

    protected abstract boolean isControlsVisible();

    protected abstract int mapResourceId();

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if (isMapAvailable()) {
            MapsInitializer.initialize(getActivity());
            updateMapTypeIcon(mPersistentMapType.get());
            updateControlsState();
            // The built-in my-location button is off; the location control wired in onViewCreated
            // is used instead.
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
            // These listeners feed the two StickyValue subscriptions.
            mMap.setOnMyLocationChangeListener(mOnLocationChangedListener);
            mMap.setOnCameraChangeListener(mOnCameraChangeListener);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            // On a fresh start the camera goes to the current location. Failing that, it jumps
            // without animation to the configured city's location at DEFAULT_ZOOM; with no city
            // location the camera is left as is.
            if (!isRestoredState() && !focusOnCurrentLocation(false)) {
                if (getConfig().getCity().getLocation() != null) {
                    showLocation(getConfig().getCity().getLocation().toLatLng(), DEFAULT_ZOOM, false);
                }
            }
        }
    }

    /**
     * Applies and persists the type, then sets the button to offer the other one. Normal shows the
     * satellite icon and switches to satellite; any other type shows the real-map icon and
     * switches back to normal.
     */
    private void updateMapTypeIcon(int mapType) {
        if (isMapAvailable()) {
            ImageView mapTypeButton = mControls.findViewById(R.id.map_type);
            mMap.setMapType(mapType);
            mPersistentMapType.set(mMap.getMapType());
            if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                mapTypeButton.setImageResource(R.drawable.ic_map_type_satelite);
                mapTypeButton.setOnClickListener(view1 -> updateMapTypeIcon(GoogleMap.MAP_TYPE_SATELLITE));
            } else {
                mapTypeButton.setImageResource(R.drawable.ic_map_type_real);
                mapTypeButton.setOnClickListener(view1 -> updateMapTypeIcon(GoogleMap.MAP_TYPE_NORMAL));
            }
        }
    }

    protected void updateControlsState() {
        if (isControlsVisible()) {
            mControls.setVisibility(View.VISIBLE);
        } else {
            mControls.setVisibility(View.GONE);
        }
    }

    public StickyValue<Location> onLocationChangedSubscription() {
        return mLocationChangedSubscription;
    }

    public StickyValue<CameraPosition> onCameraChangedSubscription() {
        return mCameraChangedSubscription;
    }

    protected Projection getProjection() {
        return mMap.getProjection();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    protected GoogleMap getMap() {
        return mMap;
    }

    public void moveCamera(LatLng center, float zoom) {
        if (isMapAvailable()) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
        }
    }

    public void animateCamera(LatLng center, float zoom) {
        if (isMapAvailable()) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom), BaseMapFragment.ANIMATION_DURATION, null);
        }
    }

    public void zoomIn() {
        if (isMapAvailable()) {
            mMap.animateCamera(CameraUpdateFactory.zoomIn(), BaseMapFragment.ANIMATION_DURATION, null);
        }
    }

    public void zoomOut() {
        if (isMapAvailable()) {
            mMap.animateCamera(CameraUpdateFactory.zoomOut(), BaseMapFragment.ANIMATION_DURATION, null);
        }
    }

    /**
     * Stores the offset, then animates at the same zoom to the point yOffset pixels below the
     * current target. Each call replaces the stored offset instead of adding to it.
     */
    public void moveCenter(int yOffset) {
        mCenterOffset = yOffset;
        if (isMapAvailable()) {
            LatLng center = getMap().getCameraPosition().target;
            Point mapCenter = getMap().getProjection().toScreenLocation(center);
            mapCenter.y += yOffset;
            animateCamera(getMap().getProjection().fromScreenLocation(mapCenter), getMap().getCameraPosition().zoom);
        }
    }

    public void focusOn(LatLng location, boolean withAnimate) {
        showLocation(location, FOCUS_ZOOM, withAnimate);
    }

    /**
     * Prefers the map's my-location fix and falls back to the detector's fix. Returns false when
     * the map is missing or neither source has a location, and callers then show an error.
     */
    public boolean focusOnCurrentLocation(boolean withAnimate) {
        if (isMapAvailable()) {
            Maybe<Location> location = getCurrentLocation();
            Maybe<Location> gpsLocation = mLocationDetector != null ? mLocationDetector.getCurrentLocation() : Maybe.empty();
            if (location.isPresent() || gpsLocation.isPresent()) {
                focusOn(new LatLng(location.orElse(gpsLocation.orElse(null)).getLatitude(), location.orElse(gpsLocation.orElse(null)).getLongitude()), withAnimate);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Empty unless the map exists and its my-location layer is enabled, which needs a granted
     * location permission.
     */
    @Override
    public Maybe<Location> getCurrentLocation() {
        if (isMapAvailable() && mMap.isMyLocationEnabled()) {
            return Maybe.ofNullable(mMap.getMyLocation());
        } else {
            return Maybe.empty();
        }
    }

    private void showLocation(LatLng location, float zoom, boolean withAnimate) {
        if (withAnimate) {
            animateCamera(location, zoom);
        } else {
            moveCamera(location, zoom);
        }
    }

    /**
     * Adds one marker built by the factory from the given item.
     */
    public <Data> void addMarkers(Data data, MarkerFactory<Data> factory) {
        if (isMapAvailable()) {
            mMap.addMarker(factory.create(data));
        }
    }

    public void addMarkers(List<MarkerOptions> options) {
        if (isMapAvailable()) {
            for (MarkerOptions markerOptions : options) {
                mMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * True once onMapReady has stored a map; moveCamera, animateCamera, the zoom methods,
     * moveCenter and addMarkers check this.
     */
    public boolean isMapAvailable() {
        return mMap != null;
    }

    @Override
    protected boolean storesState() {
        // Always true, so the parent treats this fragment as one that keeps state.
        return true;
    }
}
