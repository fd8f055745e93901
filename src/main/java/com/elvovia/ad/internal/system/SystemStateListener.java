/*
 * The callback SystemMonitor uses to report that the network is connected again.
 */
package com.elvovia.ad.internal.system;

public interface SystemStateListener {
    /** The network is connected again. */
    void onNetworkAvailable();
}
