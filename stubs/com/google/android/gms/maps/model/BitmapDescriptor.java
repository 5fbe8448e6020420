/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
