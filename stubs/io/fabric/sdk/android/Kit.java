/*
 * Stand-in for Fabric's Kit (crash reporting is not served here): a reporting kit handed to
 * Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
