package com.evnelia.sharer.player.mediasession;

import android.support.v4.media.MediaDescriptionCompat;

/**
 * Queue operations used by the media session layer. PlayerControlAdapter returns -1 for the index
 * and size and null for descriptions when there is no play queue.
 */
public interface PlayerControl {

    /**
     * Get the index of the current item in the playback queue
     */
    int getCurrentIndex();

    /**
     * Select the item at the given position in the queue
     * @param pos The position to select
     */
    void setCurrentIndex(int pos);

    /**
     * Get the number of items in the playback queue
     */
    int getQueueSize();

    /**
     * Get a Media description for the item queued at the given index
     * @param index The position in the queue
     */
    MediaDescriptionCompat getQueueItemDescription(int index);

    /**
     * Called when playback is paused
     */
    void onPause();

    /**
     * Called when playback is resumed
     */
    void play();

    /**
     * Called when skipping to the next item in the queue
     */
    void skipToNext();

    /**
     * Called when skipping to the previous item in the queue
     */
    void skipToPrevious();

}
