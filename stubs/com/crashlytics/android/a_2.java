// Stand-in for the crash reporter kit under its short name (com.crashlytics.android.a_2): writes what it is given to the log.
package com.crashlytics.android;

import android.util.Log;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    // the reporter's core
    public final Core c = new Core();

    public static a_2 d() {
        return INSTANCE;
    }

    /** Writes reports to the log. */
    public static class Core {

        private static final String TAG = "CrashReport";

        public void a(Throwable error) {
            Log.w(TAG, "exception", error);
        }

        public void logException(Throwable error) {
            a(error);
        }

        public void setUser(String email, String id, String name) {
            Log.i(TAG, "user " + id + " " + name + " " + email);
        }
    }
}
