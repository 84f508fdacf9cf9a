// Stand-in for the crash reporter kit (com.crashlytics.android.Crashlytics): its core writes what it is given to the log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    // the reporter's core
    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
