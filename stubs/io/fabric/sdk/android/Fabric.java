// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry).
// A stand-in: the kits are taken and nothing is started or sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point of the crash reporting SDK. Here it only hands back the single instance.
 */
public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Starts the given kits for the app. Nothing is reported from this stand-in.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
