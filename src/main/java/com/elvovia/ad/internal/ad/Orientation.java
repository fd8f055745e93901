package com.elvovia.ad.internal.ad;

/** Declaration order matters: AdLayout switches on the ordinal. */
public enum Orientation {
    AUTO,
    LANDSCAPE,
    PORTRAIT
}
