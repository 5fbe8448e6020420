/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What a Web Mercator map of widthPx x heightPx pixels shows around the camera target; the whole
 * world is 256 pixels wide at zoom 0 and doubles with each zoom level.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * worldPx;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx;
        LatLng southwest = new LatLng(latitude(y + heightPx / 2.0, worldPx), longitude(x - widthPx / 2.0, worldPx));
        LatLng northeast = new LatLng(latitude(y - heightPx / 2.0, worldPx), longitude(x + widthPx / 2.0, worldPx));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double longitude(double x, double worldPx) {
        return Math.max(-180, Math.min(180, x / worldPx * 360 - 180));
    }

    private static double latitude(double y, double worldPx) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldPx))));
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }
}
