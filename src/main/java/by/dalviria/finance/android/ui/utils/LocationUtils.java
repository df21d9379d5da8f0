/*
 * Reports whether location can be obtained: true when either the GPS or the network provider is
 * enabled.
 */
package by.dalviria.finance.android.ui.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    public static boolean isGeoDataEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return isEnabled(locationManager, LocationManager.GPS_PROVIDER) || isEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        // Any exception from the location service counts as disabled instead of propagating to the
        // caller.
        try {
            return manager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }
}
