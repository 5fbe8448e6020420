/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
