package com.evnelia.sharer.player.mediasource;

import android.os.Handler;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ShuffleOrder;

/**
 * Wraps a ConcatenatingMediaSource playlist of ReusableSource items. Mutations are synchronized,
 * but getItem and getSize are not.
 */
public class PlaylistManager {

    private final ConcatenatingMediaSource playlist =
            new ConcatenatingMediaSource(false, new ShuffleOrder.DefaultShuffleOrder(0));

    /**
     * Get the item at requested position
     * The list is zero-indexed
     */
    public ReusableSource getItem(int pos) {
        // An out-of-range position gives null instead of throwing. The cast holds because addItem
        // and insertItem accept only ReusableSource.
        return pos >= 0 && pos < getSize() ? (ReusableSource) playlist.getMediaSource(pos) : null;
    }

    /**
     * Get the underlying playlist source
     */
    public ConcatenatingMediaSource getPlaylist() {
        return playlist;
    }

    /**
     * Get the current size of the playlist
     */
    public int getSize() {
        return playlist.getSize();
    }

    /**
     * Remove the item at requested position
     * <strong>Note:</strong> Since the playlist is zero-indexed the smallest position is 0
     */
    public synchronized void removeItem(int pos) {
        if (pos < 0 || pos >= playlist.getSize())
            return;

        playlist.removeMediaSource(pos);
    }

    /** Append a placeholder source to the end of the playlist */
    public synchronized void clear() {
        // Existing items are not removed; exactly one PlaceholderSource is appended.
        addItem(new PlaceholderSource());
    }

    /** Add an item to the end of the playlist */
    public synchronized void addItem(ReusableSource mediaSource) {
        playlist.addMediaSource(mediaSource);
    }

    /** Move the item at the from position to the to position */
    public synchronized void moveItem(int from, int to) {
        // Out-of-range positions are ignored without notice.
        if (from < 0 || to < 0 || from >= playlist.getSize() || to >= playlist.getSize())
            return;

        playlist.moveMediaSource(from, to);
    }

    /**
     * Replace the item at the requested position with a PlaceholderSource
     * <strong>Note:</strong> Zero-based position is used
     */
    public synchronized void insertPlaceholder(int pos, Handler eventHandler, Runnable finishedCallback) {
        /*  Don't change anything if it's a placeholder  */
        if (getItem(pos) instanceof PlaceholderSource)
            return;
        // For an out-of-range pos, getItem returns null and insertItem rejects the position, so
        // nothing changes.
        insertItem(pos, new PlaceholderSource(), eventHandler, finishedCallback);
    }

    /**
     * Put the source right after the requested position, then remove the item at that position
     * <strong>Note:</strong> Zero-based position is used
     */
    public synchronized void insertItem(int pos, ReusableSource mediaSource, Handler eventHandler, Runnable finishedCallback) {
        if (pos < 0 || pos >= playlist.getSize())
            return;

        // Inserting at pos + 1 first keeps the old item at pos for the removal, so the new source
        // shifts into pos. For example, [A,B,C] at pos 1 becomes [A,B,N,C] and then [A,N,C].
        playlist.addMediaSource(pos + 1, mediaSource);
        playlist.removeMediaSource(pos, eventHandler, finishedCallback);
    }

}
