/*
 * Declares the layout modes a banner or video config can name.
 */
package com.elvovia.ad.internal.ad;

public enum LayoutMode {
    NONE,
    PAUSE_RESUME,
    REDIRECT,
    DISPLAY_ELEMENTS
}
