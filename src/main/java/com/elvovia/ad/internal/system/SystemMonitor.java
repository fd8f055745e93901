/*
 * On start, registers a receiver for connectivity broadcasts; each broadcast that does not report
 * a loss of connectivity calls the listener's onNetworkAvailable. The receiver reads the listener
 * field on every broadcast, so setListener needs to run before a broadcast can arrive.
 */
package com.elvovia.ad.internal.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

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
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When EXTRA_NO_CONNECTIVITY is absent it reads as false, so such a broadcast
                // counts as connected. Each connected broadcast notifies the listener again, even
                // if the previous one did too.
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    listener.onNetworkAvailable();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
