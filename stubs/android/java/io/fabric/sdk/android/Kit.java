// Stand-in for io.fabric.sdk.android.Kit (Fabric, which no registry serves): the base type of the
// kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit<Result>, this is not generic and declares no abstract members.
 */
public abstract class Kit {
}
