/*
 * Stand-in for the Crashlytics crash reporter, which no registry here serves: it writes what the
 * app reports to the Android log instead of sending it anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
