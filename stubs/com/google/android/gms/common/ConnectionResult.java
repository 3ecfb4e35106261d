// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served
// by any registry). A stand-in holding only the status code the app reads.
package com.google.android.gms.common;

/**
 * Status codes of Google Play services.
 */
public class ConnectionResult {

    /** Google Play services is available. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
