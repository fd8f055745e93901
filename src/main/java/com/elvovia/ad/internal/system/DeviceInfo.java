/*
 * Only holds the Android Context it was built with, in a final field.
 */
package com.elvovia.ad.internal.system;

import android.content.Context;

/** Kept for device details; nothing reads it yet. */
public class DeviceInfo {
    public final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }
}
