// Stand-in for the connectivity helper under its short name (com.novoda.merlin.c_2).
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class c_2 {

    public final ConnectivityManager a;

    private c_2(ConnectivityManager manager) {
        a = manager;
    }

    public static c_2 a(Context context) {
        return new c_2((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** True while a network is connected. */
    public boolean a() {
        NetworkInfo info = a.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
