/*
 * Numbers each kind of message an ad page can send, from 1 to 8; these values are what a page
 * sends, so renumbering a constant changes which message it matches.
 */
package com.elvovia.ad;

/** The messages an ad page sends; value is the number it sends as "_". */
public enum WebMessageType {
    AD_REQUEST(1),
    BEACON(2),
    RELEASE_AD(3),
    PING(4),
    ENV(5),
    SDK_SPECIFIED(6),
    LOG_ERROR(7),
    LOG_INFO(8);

    public final int value;

    WebMessageType(int value) {
        this.value = value;
    }
}
