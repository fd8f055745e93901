/*
 * Sends a Throwable to the Android error log under Logger's tag, with a fixed message.
 */
package com.elvovia.ad;

import android.util.Log;

/** Where throws caught on the UI thread and in tasks end up, so they never crash the app. */
public class ErrorReporter {
    public static void report(Throwable t) {
        Log.e(Logger.TAG, "unexpected error", t);
    }
}
