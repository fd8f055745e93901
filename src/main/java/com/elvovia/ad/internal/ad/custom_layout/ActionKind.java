/*
 * Declares the actions a tappable layout region can perform.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public enum ActionKind {
    NONE,
    PAUSE_RESUME,
    PAUSE,
    REDIRECT,
    TOGGLE_SOUND,
    SKIP,
    SEEK,
    OPEN_URL
}
