/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Nothing is drawn, so the bitmap is not kept. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
