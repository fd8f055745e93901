/*
 * Wraps one MediaPlayer, opened and prepared from the movie path in the constructor. A null path
 * or an IOException leaves it null, and every method then does nothing or returns 0 or false.
 * Player reads duration and position, and Playback starts and pauses. Each state change or
 * finished seek calls update, which reports the position to the view at once and restarts a 100 ms
 * tick. The view is set after construction and also hears of the movie's size.
 */
package com.elvovia.ad;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.AdPlaybackView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the ad's cached movie with android.media.MediaPlayer; with no movie it stays idle. */
public class PlayerController {
    /** The movie's facts. */
    public class Player {
        /** No known duration. */
        public boolean isLive() {
            // MediaPlayer gives -1 when it knows no duration. The missing player's 0 counts as
            // live here too.
            return getDuration() <= 0;
        }

        public int getDuration() {
            return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        }

        public int getCurrentPosition() {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        }
    }

    /** Whether the movie plays. */
    public class Playback {
        public final AtomicReference<PlaybackState> stateRef;

        Playback(PlaybackState state) {
            this.stateRef = new AtomicReference<>(state);
        }

        public boolean isPlaying() {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }

        public void setPlayState(boolean playing) {
            // update runs after the change, so the tick restarts on play and stops after one last
            // report on pause.
            if(mediaPlayer == null) return;
            if(playing) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            update();
        }

        public void togglePlayback() {
            // Decides from the player's real state, so a paused or finished movie starts and a
            // playing one pauses.
            setPlayState(!isPlaying());
        }
    }

    /** The movie file's path, or null. */
    public final String moviePath;
    public final Player player = new Player();
    public final Playback playback;
    /** Told of progress and of the movie's size while it plays. */
    public AdPlaybackView view;
    private final MediaPlayer mediaPlayer;
    /**
     * A main-looper handler, so ticks and view calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean soundEnabled = true;

    // Reports the position, and keeps doing so every 100 ms only while the movie plays, so it
    // stops by itself once paused or completed.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if(view != null) view.updateProgress(player.getCurrentPosition());
            // Example: after start, the view gets the position at once and then every 100 ms;
            // after pause it gets one last report and the tick is not posted again.
            if(playback.isPlaying()) handler.postDelayed(this, 100);
        }
    };

    public PlayerController(String moviePath, PlaybackState state) {
        this.moviePath = moviePath;
        this.playback = new Playback(state);
        this.mediaPlayer = moviePath == null ? null : open(moviePath);
    }

    private MediaPlayer open(String path) {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if(view != null) view.resize(width, height);
            }
        });
        // Seeking ends later; the view hears of the new position then.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                update();
            }
        });
        try {
            mp.setDataSource(path);
            // prepare blocks until the file is ready, so the constructor takes as long as opening
            // the movie.
            mp.prepare();
            return mp;
        } catch(IOException e) {
            // An unreadable movie leaves the player idle rather than failing the ad view.
            ErrorReporter.report(e);
            // Released so the failed player frees its resources.
            mp.release();
            return null;
        }
    }

    // Tells the view at once and restarts the ticks, so it follows every change of state.
    private void update() {
        // Removing the pending tick first keeps a single chain; without it, each update would
        // start another 100 ms loop.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void setSurface(Surface surface) {
        if(mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    /** To the end, stopped. */
    public void skip() {
        // Pausing first means the seek lands on the end with the movie stopped, and the seek's
        // completion reports that final position.
        pause();
        seekTo(player.getDuration());
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        // Volume 0 mutes both channels. The flag is kept even with no player, so isSoundEnabled
        // returns what was last asked for.
        float volume = soundEnabled ? 1 : 0;
        if(mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean canSeek() {
        // Needs a player with a known, positive duration.
        return mediaPlayer != null && !player.isLive();
    }

    public void pause() {
        playback.setPlayState(false);
    }

    public void seekTo(int ms) {
        if(mediaPlayer == null) return;
        mediaPlayer.seekTo(ms);
    }
}
