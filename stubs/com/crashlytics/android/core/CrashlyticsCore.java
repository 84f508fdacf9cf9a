// Stand-in for the crash reporter's core (com.crashlytics.android.core.CrashlyticsCore): writes reports to the log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashReport";

    public void logException(Throwable error) {
        Log.w(TAG, "exception", error);
    }

    public void setUserEmail(String email) {
        Log.i(TAG, "user email " + email);
    }

    public void setUserIdentifier(String id) {
        Log.i(TAG, "user id " + id);
    }

    public void setUserName(String name) {
        Log.i(TAG, "user name " + name);
    }
}
