// Stand-in for the crash reporting set-up (io.fabric.sdk.android.Fabric): logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReport", "kit " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}
