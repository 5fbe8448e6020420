/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps;

/** The stand-in draws no map, so it has no toolbar to show. */
public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
