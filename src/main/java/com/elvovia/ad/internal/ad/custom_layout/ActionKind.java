package com.elvovia.ad.internal.ad.custom_layout;

/** Declaration order matters: CustomLayoutListener switches on the ordinal. */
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
