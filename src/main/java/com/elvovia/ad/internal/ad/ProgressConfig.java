/*
 * Holds a show flag and a View visibility value for progress-triggered controls.
 */
package com.elvovia.ad.internal.ad;

/** Whether controls triggered WITH_PROGRESS are shown, and with which View visibility. */
public class ProgressConfig {
    public final boolean visible;
    /**
     * Boxed, so unlike visible it can be null.
     */
    public final Integer visibility;

    public ProgressConfig(boolean visible, Integer visibility) {
        this.visible = visible;
        this.visibility = visibility;
    }
}
