/*
 * Numeric helpers: a flat-earth distance estimate in metres and a reversal of the low bits of an
 * int.
 */
package by.dalviria.finance.android.core.utils;

import android.location.Location;

import by.dalviria.finance.android.orm.entities.GeoPoint;

public class MathUtils {

    public static final double EPSILA = 0.00001;

    public static double distanceFast(Location location, GeoPoint geoPoint) {
        // -1 is the sentinel for a missing point, so callers must treat a negative result as
        // unknown.
        if (location == null || geoPoint == null) {
            return -1;
        }
        // (lat1 + lat2) * PI / 360 is the mean latitude in radians; its cosine shrinks the
        // longitude gap to an east-west distance in radians.
        double dLng = (geoPoint.getLongitude() - location.getLongitude()) *
                Math.cos((location.getLatitude() + geoPoint.getLatitude()) * Math.PI / 360) * Math.PI / 180;
        double dLat = (geoPoint.getLatitude() - location.getLatitude()) * Math.PI / 180;
        // Pythagoras on the two radian offsets, times the 6371 km Earth radius and then 1000,
        // gives metres; it suits short distances.
        return Math.sqrt(dLng * dLng + dLat * dLat) * 6371 * 1000;

    }


    /**
     * Mirrors the lowest len bits of n and drops any higher bits. For n = 3 (011) and len = 3, bit
     * 0 moves to position 2 and bit 1 to position 1, giving 6 (110).
     */
    public static int reverse(int n, int len) {
        int reverse = 0;
        for (int i = 0; i < len; i++) {
            reverse += ((1 << i) & n) >> i << (len - i - 1);
        }
        return reverse;
    }
}
