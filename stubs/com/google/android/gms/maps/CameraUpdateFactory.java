// Stand-in for the Maps SDK (play-services-maps draws through Google Play services, absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Builds camera updates; bounds are fitted Web-Mercator style (256 dp world at zoom 0). */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h, d) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition.Builder(current).target(target).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition.Builder(current).target(target).zoom(zoom).build());
    }

    /** Centres the bounds and takes the largest zoom that shows them inside padding (px) on each side; bearing and tilt go to 0. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, d) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360d;
            }
            double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double usableW = Math.max(1d, w - 2d * padding / d);
            double usableH = Math.max(1d, h - 2d * padding / d);
            double zoomW = lngSpan > 0 ? log2(usableW / 256d / (lngSpan / 360d)) : Double.POSITIVE_INFINITY;
            double zoomH = latSpan > 0 ? log2(usableH / 256d / latSpan) : Double.POSITIVE_INFINITY;
            // A single point gives an infinite zoom, which the map clamps to its maximum.
            return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomW, zoomH), 0f, 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
