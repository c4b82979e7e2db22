// Stand-in for Fabric (io.fabric.sdk.android.Fabric): starts the kits it is given on this device, no network.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric();
        // Kits are only stored here, never started, unlike Fabric, which initializes each kit.
        for (Kit kit : kits) {
            singleton.kits.add(kit);
        }
        return singleton;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) return type.cast(kit);
            }
        }
        return null;
    }
}
