/*
 * Stand-in for Fabric (crash reporting is not served here): with(Context, Kit...) starts the given
 * kits once per process and logs which ones.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    /**
     * The first call starts the kits; later calls return the same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            List<Kit> started = new ArrayList<>(Arrays.asList(kits));
            sInstance = new Fabric(started);
            for (Kit kit : started) {
                Log.i(TAG, "Started " + kit.getClass().getName());
            }
        }
        return sInstance;
    }
}
