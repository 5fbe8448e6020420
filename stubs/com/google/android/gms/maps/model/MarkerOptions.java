/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps.model;

/** The stand-in draws no markers, so the icon is not kept. */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
