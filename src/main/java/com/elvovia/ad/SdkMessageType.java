/*
 * Gives each SDK_SPECIFIED message kind a fixed number from 1 to 3; those numbers, not the
 * ordinals, must match what pages send.
 */
package com.elvovia.ad;

/** The kinds of SDK_SPECIFIED message; value is the number a page sends as "__". */
public enum SdkMessageType {
    STREAM_VAST_VIDEO(1),
    STREAM_VAST_COMPANION(2),
    STREAM_SHARED_RESOURCE(3);

    public final int value;

    SdkMessageType(int value) {
        this.value = value;
    }
}
