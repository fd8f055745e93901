/*
 * Holds the Handler a layout's content runs on. pauseContent removes every callback and message
 * pending on it, whoever posted them.
 */
package com.elvovia.ad;

import android.os.Handler;

/** The handler a layout's content, such as slideshows, runs on. */
public class PlaybackState {
    public final Handler handler;

    public PlaybackState(Handler handler) {
        this.handler = handler;
    }

    /** Stops the content's pending steps. */
    public void pauseContent() {
        handler.removeCallbacksAndMessages(null);
    }
}
