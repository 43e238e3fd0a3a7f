// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics) which no Maven package serves here; sends nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String msg) {
    }

    public static void logException(Throwable throwable) {
    }
}
