/*
 * Lists the beacon kinds and turns the number a page sends back into a constant, throwing
 * UnknownTypeException when no constant has that number.
 */
package com.elvovia.ad.internal.ad.beacon;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.exception.UnknownTypeException;

/** The beacons an ad page sends; value is the number it sends as "t". */
public enum BeaconType {
    IMPRESSION(1),
    VIMP(2),
    VIEW_THROUGH(3),
    REDIRECT(4);

    public final int value;

    BeaconType(int value) {
        this.value = value;
    }

    /**
     * Scans all constants in order: fromValue(3) returns VIEW_THROUGH, while fromValue(5) matches
     * none and throws with ENUM_UNKNOWN_BEACON_TYPE and 5.
     */
    public static BeaconType fromValue(int value) throws UnknownTypeException {
        for (BeaconType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new UnknownTypeException(ErrorCode.ENUM_UNKNOWN_BEACON_TYPE, value);
    }
}
