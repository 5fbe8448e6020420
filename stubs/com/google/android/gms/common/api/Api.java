/* Stand-in for Google Play services, the host app that a device runs: not the real library. */
package com.google.android.gms.common.api;

/** Names a service of Google Play services that a client asks for. */
public final class Api {
}
