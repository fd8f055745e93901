/*
 * Declares the orientations an ad config can ask for.
 */
package com.elvovia.ad.internal.ad;

public enum Orientation {
    AUTO,
    LANDSCAPE,
    PORTRAIT
}
