/*
 * Places the sound toggle control: its image, its size and margin in unit-size multiples, its
 * Alignment within the ad, and the trigger that shows it.
 */
package com.elvovia.ad.internal.ad;

public class SoundConfig {
    public final AdResource asset;
    public final Position position;
    public final Alignment alignment;
    public final ActionTrigger trigger;

    public SoundConfig(AdResource asset, Position position, Alignment alignment,
            ActionTrigger trigger) {
        this.asset = asset;
        this.position = position;
        this.alignment = alignment;
        this.trigger = trigger;
    }
}
