package com.elvovia.ad.internal.ad;

/** Declaration order matters: AdLayout switches on the ordinal. */
public enum ActionType {
    NONE,
    TOGGLE_PLAYBACK,
    SOUND,
    SHOW_CONTROLS
}
