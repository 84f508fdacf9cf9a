// Stand-in for the crash reporting set-up (io.fabric.sdk.android.Fabric), the long name of a.a.a.a.c_2.
package io.fabric.sdk.android;

import android.content.Context;

import a.a.a.a.c_2;

public class Fabric extends c_2 {

    public static void with(Context context, Object... kits) {
        a(context, kits);
    }
}
