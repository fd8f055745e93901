/*
 * Places the seek bar: its size and margin, what triggers it, and how many thumbnails it shows;
 * unlike the other controls it has no alignment and no asset.
 */
package com.elvovia.ad.internal.ad;

public class SeekConfig {
    public final Position position;
    public final ActionTrigger trigger;
    /** How many frame thumbnails the seek bar shows. */
    public final int thumbnails;

    public SeekConfig(Position position, ActionTrigger trigger, int thumbnails) {
        this.position = position;
        this.trigger = trigger;
        this.thumbnails = thumbnails;
    }
}
