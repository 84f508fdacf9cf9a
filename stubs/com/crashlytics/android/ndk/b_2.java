// Stand-in for the native crash kit under its short name (com.crashlytics.android.ndk.b_2); native crashes are not reported.
package com.crashlytics.android.ndk;

public class b_2 {
}
