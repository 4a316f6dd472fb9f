// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics, which no registry serves): the
// crash-report kit handed to Fabric.with. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * None of the real kit's static methods, such as log or logException, exist here.
 */
public class Crashlytics extends Kit {
}
