// Stand-in for io.fabric.sdk.android.Fabric (Fabric, which no registry serves): set up once with
// the kits the application starts with, which it does not run. Nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Sets Fabric up once with the given kits; later calls return the first instance unchanged.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
