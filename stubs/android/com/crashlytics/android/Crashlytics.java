// Stand-in for Crashlytics' breadcrumb logging: writes the line to logcat instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private Crashlytics() {
    }

    /** Logs msg under tag; priority is clamped to Log.VERBOSE..Log.ASSERT. Never throws. */
    public static void log(int priority, String tag, String msg) {
        int p = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority));
        try {
            Log.println(p, tag == null ? "Crashlytics" : tag, msg == null ? "null" : msg);
        } catch (RuntimeException ignored) {
            // logging must never break the caller
        }
    }
}
