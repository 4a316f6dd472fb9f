// Stand-in for io.fabric.sdk.android.Fabric (Fabric, which no registry serves): a plain holder of
// the kits the application starts with. Nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Sets Fabric up once with the given kits; later calls return the first instance unchanged.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context, new ArrayList<Kit>(Arrays.asList(kits)));
        }
        return singleton;
    }
}
