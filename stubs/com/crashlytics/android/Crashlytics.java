// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not served by
// any registry). A stand-in: a kit for Fabric.with that collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit.
 */
public class Crashlytics extends Kit {
}
