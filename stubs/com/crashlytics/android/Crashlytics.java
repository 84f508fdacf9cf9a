// Stand-in for the crash reporter kit (com.crashlytics.android.Crashlytics), the long name of a_2.
package com.crashlytics.android;

public class Crashlytics extends a_2 {

    private static final Crashlytics INSTANCE = new Crashlytics();

    // the reporter's core
    public final Core core = c;

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
