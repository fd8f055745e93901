/*
 * AdParser reads these by constant name and uses NONE when a config has no actionType.
 */
package com.elvovia.ad.internal.ad;

public enum ActionType {
    NONE,
    TOGGLE_PLAYBACK,
    SOUND,
    SHOW_CONTROLS
}
