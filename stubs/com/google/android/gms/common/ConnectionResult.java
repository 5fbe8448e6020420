/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
