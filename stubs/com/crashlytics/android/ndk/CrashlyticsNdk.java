// Stand-in for the native crash kit (com.crashlytics.android.ndk.CrashlyticsNdk), the long name of b_2.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk extends b_2 {
}
