/*
 * Places a play/pause control: two images for its two states, its size and margin, where it
 * aligns, and what triggers it.
 */
package com.elvovia.ad.internal.ad;

public class PlayPauseConfig {
    /**
     * Two assets, one for each state of the control.
     */
    public final AdResource pauseAsset;
    public final AdResource playAsset;
    public final Position position;
    public final Alignment alignment;
    public final ActionTrigger trigger;

    public PlayPauseConfig(AdResource pauseAsset, AdResource playAsset, Position position,
            Alignment alignment, ActionTrigger trigger) {
        this.pauseAsset = pauseAsset;
        this.playAsset = playAsset;
        this.position = position;
        this.alignment = alignment;
        this.trigger = trigger;
    }
}
