// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry):
// the base type of the kits handed to Fabric.with. A stand-in: it carries nothing.
package io.fabric.sdk.android;

/**
 * A kit that Fabric can be started with.
 */
public abstract class Kit {
}
