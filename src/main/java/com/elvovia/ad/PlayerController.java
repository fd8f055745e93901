package com.elvovia.ad;

import android.view.Surface;

import com.elvovia.ad.internal.AdPlaybackView;

import java.util.concurrent.atomic.AtomicReference;

/** Plays the ad's cached movie with android.media.MediaPlayer; with no movie it stays idle. */
public class PlayerController {
    /** The movie's facts. */
    public class Player {
        /** No known duration. */
        public boolean isLive() {
            throw new UnsupportedOperationException("TODO");
        }

        public int getDuration() {
            throw new UnsupportedOperationException("TODO");
        }

        public int getCurrentPosition() {
            throw new UnsupportedOperationException("TODO");
        }
    }

    /** Whether the movie plays. */
    public class Playback {
        public final AtomicReference<PlaybackState> stateRef;

        Playback(PlaybackState state) {
            this.stateRef = new AtomicReference<>(state);
        }

        public boolean isPlaying() {
            throw new UnsupportedOperationException("TODO");
        }

        public void setPlayState(boolean playing) {
            throw new UnsupportedOperationException("TODO");
        }

        public void togglePlayback() {
            throw new UnsupportedOperationException("TODO");
        }
    }

    /** The movie file's path, or null. */
    public final String moviePath;
    public final Player player = new Player();
    public final Playback playback;
    /** Told of progress and of the movie's size while it plays. */
    public AdPlaybackView view;

    public PlayerController(String moviePath, PlaybackState state) {
        this.moviePath = moviePath;
        this.playback = new Playback(state);
    }

    public void setSurface(Surface surface) {
        throw new UnsupportedOperationException("TODO");
    }

    /** To the end, stopped. */
    public void skip() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setSoundEnabled(boolean soundEnabled) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isSoundEnabled() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean canSeek() {
        throw new UnsupportedOperationException("TODO");
    }

    public void pause() {
        throw new UnsupportedOperationException("TODO");
    }

    public void seekTo(int ms) {
        throw new UnsupportedOperationException("TODO");
    }
}
