/*
 * A thin wrapper over android.util.Log. debug and error take the caller's tag, while the exception
 * and AdError methods always use TAG.
 */
package com.elvovia.ad;

import android.util.Log;

import com.elvovia.ad.internal.AdError;

/** The SDK's log, on android.util.Log. */
public class Logger {
    public static final String TAG = "ElvoviaAd";

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void logException(Throwable t) {
        Log.e(TAG, "exception", t);
    }

    public void logError(AdError error) {
        // The text is the error's code and message, and its cause is passed along as the
        // throwable.
        Log.e(TAG, error.errorCode + ": " + error.message, error.cause);
    }
}
