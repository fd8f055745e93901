package com.elvovia.ad.internal.ad;

/** Declaration order matters: AdLayout switches on the ordinal. */
public enum ActionTrigger {
    ALWAYS,
    WITH_PROGRESS,
    ON_TAP
}
