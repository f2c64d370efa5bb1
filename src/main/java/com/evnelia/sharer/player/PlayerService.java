/*
 * Declares the controls and queries a bound screen can use. The getters can return null or new
 * objects after the queue changes, so screens ask for them again rather than keeping them.
 */
package com.evnelia.sharer.player;

import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.evnelia.sharer.player.queue.PlayQueueAdapter;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * What a bound screen can ask of the running player.
 */
public interface PlayerService {

    /** Null while nothing is queued. */
    PlayQueue getPlayQueue();

    /** Null while nothing is queued. */
    SimpleExoPlayer getPlayer();

    /** The rows of the current queue; a new queue brings a new adapter. */
    PlayQueueAdapter getPlayQueueAdapter();

    /**
     * Plays the given queue item.
     */
    void onSelected(AudioLoader item);

    void onRepeatClicked();

    void onPlayPrevious();

    void onPlayPause();

    void onPlayNext();

    void onShuffleClicked();

    void seekTo(int positionMs);
}
