/*
 * Declares the beacon send modes; NORMAL is the only one.
 */
package com.elvovia.ad.internal.beacon;

public enum BeaconMode {
    NORMAL
}
