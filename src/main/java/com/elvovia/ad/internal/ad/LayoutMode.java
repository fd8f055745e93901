package com.elvovia.ad.internal.ad;

/** Declaration order matters: AdLayout switches on the ordinal. */
public enum LayoutMode {
    NONE,
    PAUSE_RESUME,
    REDIRECT,
    DISPLAY_ELEMENTS
}
