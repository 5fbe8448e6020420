/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a map's marker collection; remove takes it off that collection. */
public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;

    public Marker(Collection<Marker> map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }
}
