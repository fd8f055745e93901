package com.elvovia.ad.internal.system;

import android.content.Context;

import com.elvovia.ad.Logger;

/** Watches connectivity and tells its listener when the network comes back. */
public class SystemMonitor {
    public final Context context;
    public final Logger logger;
    public SystemStateListener listener;

    public SystemMonitor(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public void setListener(SystemStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        throw new UnsupportedOperationException("TODO");
    }
}
