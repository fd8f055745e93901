/*
 * Places the skip control: the image it shows, its size and margin from Position, its
 * Gravity-based Alignment, and the trigger that shows it.
 */
package com.elvovia.ad.internal.ad;

public class SkipConfig {
    public final AdResource asset;
    public final Position position;
    public final Alignment alignment;
    public final ActionTrigger trigger;

    public SkipConfig(AdResource asset, Position position, Alignment alignment,
            ActionTrigger trigger) {
        this.asset = asset;
        this.position = position;
        this.alignment = alignment;
        this.trigger = trigger;
    }
}
