// Stand-in for the crash reporting set-up under its short name (a.a.a.a.c_2): logs the kits it is started with.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {

    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReport", "kit " + kit.getClass().getSimpleName() + " started for " + context.getPackageName());
        }
    }
}
