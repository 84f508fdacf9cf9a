// Stand-in for the native crash kit (com.crashlytics.android.ndk.CrashlyticsNdk); native crashes are not reported.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
