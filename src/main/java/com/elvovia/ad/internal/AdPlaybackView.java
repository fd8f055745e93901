/*
 * Two callbacks from playback: a new video size to lay out, and progress.
 */
package com.elvovia.ad.internal;

/** The view a PlayerController reports to while it plays. */
public interface AdPlaybackView {
    void resize(int width, int height);

    void updateProgress(int progress);
}
