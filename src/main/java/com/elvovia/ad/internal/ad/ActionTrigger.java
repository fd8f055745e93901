/*
 * AdParser reads these by constant name and uses ALWAYS when a control's JSON names no trigger.
 */
package com.elvovia.ad.internal.ad;

public enum ActionTrigger {
    ALWAYS,
    WITH_PROGRESS,
    ON_TAP
}
