/*
 * Holds at most one screen listener and forwards each call to it, checking for null every time.
 * The player can therefore report without knowing whether a screen is attached.
 */
package com.evnelia.sharer.player;

import com.evnelia.sharer.media.MediaInfo;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Hands the player's news to the attached screen. With no screen attached the news is dropped;
 * a screen that attaches later is brought up to date by the player.
 */
public class PlayerCallbacks {

    /**
     * The calls a screen receives from the player, in the order the player sends them.
     */
    public interface Listener {
        /**
         * @param stateCode MusicPlayer.STATE_PLAYING, STATE_PAUSED or STATE_COMPLETED; anything else
         *                  is buffering
         * @param repeatMode 0 off, 1 one, 2 all
         */
        void onPlayerStateChanged(int stateCode, int repeatMode, boolean shuffleModeEnabled, SimpleExoPlayer player);

        /** Milliseconds, and the buffered share of the track in percent. */
        void onPlaybackProgress(int currentPosition, int duration, int bufferPercent);

        void showTrack(MediaInfo info);

        /** The resolve status of the current track, -2..4 as AudioLoader.ProgressReporter gives it. */
        void showTrackState(MediaInfo info, int state, int progress);

        void onServiceStopped();
    }

    /**
     * Null while no screen is attached; every forwarding method checks it.
     */
    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier screen without telling it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onPlayerStateChanged(int stateCode, int repeatMode, boolean shuffleModeEnabled, SimpleExoPlayer player) {
        if (listener != null)
            listener.onPlayerStateChanged(stateCode, repeatMode, shuffleModeEnabled, player);
    }

    public void onPlaybackProgress(int currentPosition, int duration, int bufferPercent) {
        if (listener != null)
            listener.onPlaybackProgress(currentPosition, duration, bufferPercent);
    }

    public void showTrack(MediaInfo info) {
        if (listener != null)
            listener.showTrack(info);
    }

    public void showTrackState(MediaInfo info, int state, int progress) {
        if (listener != null)
            listener.showTrackState(info, state, progress);
    }

    /** The listener is let go first, so it is told only once. */
    public void onServiceStopped() {
        // A listener that detaches or reattaches from inside its own onServiceStopped is not told
        // a second time.
        Listener stopped = listener;
        listener = null;
        if (stopped != null)
            stopped.onServiceStopped();
    }
}
