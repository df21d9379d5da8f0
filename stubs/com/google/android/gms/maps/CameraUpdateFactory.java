package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdateFactory (Google Play services is not on this
 * host): makes the camera moves the app asks for: a point and zoom, a zoom step, or bounds to fit
 * in the view.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the view less the padding
     * on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                double width = Math.max(1, projection.getWidth() - 2 * padding);
                double height = Math.max(1, projection.getHeight() - 2 * padding);
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double pixelsPerDegree = Double.POSITIVE_INFINITY;
                if (lngSpan > 0) {
                    pixelsPerDegree = Math.min(pixelsPerDegree, width / lngSpan);
                }
                if (latSpan > 0) {
                    pixelsPerDegree = Math.min(pixelsPerDegree, height / latSpan);
                }
                return CameraPosition.fromLatLngZoom(center, projection.zoomFor(pixelsPerDegree));
            }
        };
    }

    private static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return CameraPosition.fromLatLngZoom(current.target, current.zoom + amount);
            }
        };
    }
}
