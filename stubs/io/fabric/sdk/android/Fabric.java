/*
 * Stand-in for Fabric (io.fabric.sdk.android), the analytics kit host: with() starts the given
 * kits once per process and keeps them.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;
    private final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            instance.kits.addAll(Arrays.asList(kits));
        }
        return instance;
    }

    /** Whether with() has started the kit. */
    public static synchronized boolean isStarted(Kit kit) {
        return instance != null && instance.kits.contains(kit);
    }
}
