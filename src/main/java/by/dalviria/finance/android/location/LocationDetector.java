/*
 * Tracks the device location through the Google Play services fused location API and, when city
 * auto-detection is on in Config, picks the nearest city from the list given to updateCities and
 * stores it in Config. The constructor starts connecting the client; once it is connected,
 * activate seeds the location from the last known fix and then subscribes to periodic updates,
 * each passing through onLocationChanged. Turning auto-detection on while connected forces a
 * one-off high-accuracy fix. City searches run on a single worker thread and the chosen city is
 * written back on the main thread.
 */
package by.dalviria.finance.android.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;

import by.dalviria.finance.android.core.app.Config;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.core.utils.MathUtils;
import by.dalviria.finance.android.data.City;
import by.dalviria.finance.android.ui.utils.SyncUtils;
import by.dalviria.shared.app.TutApplication;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.observable.Receiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LocationDetector implements LocationListener {
    /**
     * 10 minutes, 600,000 ms, the normal update interval; the value fits in an int.
     */
    private static final int UPDATE_INTERVAL = (int) TimeUnit.MINUTES.toMillis(10);
    /**
     * 10 seconds, 10,000 ms, the fastest rate at which updates are accepted.
     */
    private static final int RETRY_INTERVAL = (int) TimeUnit.SECONDS.toMillis(10);

    private final Config mConfig;
    /**
     * Fires on each auto-detect change. It forces detection only when the new value is true and
     * isConnected() holds.
     */
    private final Receiver<Boolean> mOnCityAutoDetectChanged = autoDetectCity -> {
        if (autoDetectCity && this.mGoogleApiClient.isConnected()) {
            forceDetection();
        }
    };

    /**
     * Built with the application instance as context; activate runs only from onConnected, so no
     * location request is made before the client connects.
     */
    private final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(FinanceTutBy.getInstance())
      .addApi(LocationServices.API)
      .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle bundle) {
              activate();
          }

          @Override
          public void onConnectionSuspended(int i) {
          }
      })
      .build();
    private final LocationRequest mLocationRequest = new LocationRequest()
      .setInterval((long) UPDATE_INTERVAL)
      .setFastestInterval((long) RETRY_INTERVAL)
      .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    /**
     * Last fix received, or null before any; getCurrentLocation reports it only while
     * SyncUtils.isActual accepts its time.
     */
    private Location mCurrentLocation;
    /**
     * Replaced as a whole by updateCities; while it is empty, detectCity finds no city.
     */
    private List<City> mCities = new LinkedList<>();

    /**
     * One thread, so city searches run one at a time in submission order.
     */
    private ExecutorService mWorker = Executors.newSingleThreadExecutor();

    public LocationDetector(Config config) {
        mConfig = config;
        mGoogleApiClient.connect();
        mConfig.onCityAutoDetectChangedSubscription()
          .subscribe(mOnCityAutoDetectChanged);
    }

    @SuppressLint("MissingPermission")
    private void activate() {
        // Runs before subscribing so a cached fix can set the city at once, without waiting for
        // the first update.
        updateLocationFromHistory();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @SuppressLint("MissingPermission")
    private void updateLocationFromHistory() {
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            // Routed through onLocationChanged so the cached fix also triggers city detection.
            onLocationChanged(mCurrentLocation);
        }
    }

    @SuppressLint("MissingPermission")
    private void forceDetection() {
        updateLocationFromHistory();
        // Differs from mLocationRequest in high accuracy and a single update, so this request ends
        // after one fix.
        LocationRequest request = new LocationRequest()
          .setInterval((long) UPDATE_INTERVAL)
          .setFastestInterval((long) RETRY_INTERVAL)
          .setNumUpdates(1)
          .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The listener is a method reference, a different object from this, so the periodic
        // subscription registered with this is left alone.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this::onLocationChanged);
    }

    public Maybe<Location> getCurrentLocation() {
        // A fix whose time is no longer actual yields empty rather than an old value.
        if (mCurrentLocation != null && isActual(mCurrentLocation)) {
            return Maybe.of(mCurrentLocation);
        }
        return Maybe.empty();
    }

    public void updateCities(List<City> cities) {
        // Copies the list so later changes to the caller's list do not alter the search set.
        mCities = new LinkedList<>(cities);
    }

    private boolean isActual(Location location) {
        return SyncUtils.isActual(location.getTime());
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        // The fix is stored even when auto-detection is off; only the city search depends on the
        // flag.
        if (mConfig.getAutoDetectCity()) {
            postCityDetect(location);
        }
    }

    private void postCityDetect(final Location location) {
        mWorker.submit(() -> detectCity(location));
    }

    private void detectCity(Location location) {
        City nearestCity = null;
        // Starts above any real distance so the first city compared becomes the nearest.
        double nearestDistance = Long.MAX_VALUE;
        for (City city : mCities) {
            double distance = MathUtils.distanceFast(location, city.getLocation());
            // Strict comparison: on equal distances the earlier city in the list is kept.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestCity = city;
            }
        }

        // Null when mCities is empty; Config then keeps its current city.
        if (nearestCity != null) {
            final City finalCity = nearestCity;
            // Config is written on the main thread, not on the worker.
            TutApplication.getInstance().onMainThread(() -> mConfig.setCity(finalCity));
        }
    }
}
