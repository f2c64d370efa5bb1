// Stand-in for ExoPlayer 2's Timeline (com.google.android.exoplayer2.Timeline). This is a stand-in,
// not the library: a plain list of windows (one per playlist source) with a shuffle order.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ShuffleOrder;

import java.util.Collections;
import java.util.List;

public final class Timeline {

    /** ExoPlayer's C.TIME_UNSET: a duration that is not known yet. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** ExoPlayer's C.INDEX_UNSET. */
    public static final int INDEX_UNSET = -1;

    public static final Timeline EMPTY = new Timeline(Collections.<Window>emptyList(), new ShuffleOrder.DefaultShuffleOrder(0));

    /** One playable item. A window whose source has not reported its media yet is a placeholder. */
    public static final class Window {
        public final MediaSource source;
        /**
         * Kept in milliseconds in this stub, while ExoPlayer's Window stores durationUs and offers
         * getDurationMs().
         */
        public final long durationMs;
        public final boolean isPlaceholder;

        public Window(MediaSource source, long durationMs, boolean isPlaceholder) {
            this.source = source;
            this.durationMs = durationMs;
            this.isPlaceholder = isPlaceholder;
        }
    }

    private final List<Window> windows;
    private final ShuffleOrder shuffleOrder;

    public Timeline(List<Window> windows, ShuffleOrder shuffleOrder) {
        this.windows = windows;
        this.shuffleOrder = shuffleOrder;
    }

    /** A timeline of one window. */
    public static Timeline single(MediaSource source, long durationMs, boolean isPlaceholder) {
        return new Timeline(Collections.singletonList(new Window(source, durationMs, isPlaceholder)), new ShuffleOrder.DefaultShuffleOrder(1));
    }

    public int getWindowCount() {
        return windows.size();
    }

    public boolean isEmpty() {
        return windows.isEmpty();
    }

    /**
     * Returns the stored window in this stub, while ExoPlayer's getWindow fills a Window object
     * that the caller passes in.
     */
    public Window getWindow(int windowIndex) {
        return windows.get(windowIndex);
    }

    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        if (isEmpty())
            return INDEX_UNSET;
        return shuffleModeEnabled ? shuffleOrder.getFirstIndex() : 0;
    }

    public int getLastWindowIndex(boolean shuffleModeEnabled) {
        if (isEmpty())
            return INDEX_UNSET;
        return shuffleModeEnabled ? shuffleOrder.getLastIndex() : getWindowCount() - 1;
    }

    /** The window played after windowIndex, or INDEX_UNSET at the end. */
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE)
            return windowIndex;
        if (windowIndex == getLastWindowIndex(shuffleModeEnabled)) {
            return repeatMode == Player.REPEAT_MODE_ALL ? getFirstWindowIndex(shuffleModeEnabled) : INDEX_UNSET;
        }
        return shuffleModeEnabled ? shuffleOrder.getNextIndex(windowIndex) : windowIndex + 1;
    }

    /** The window played before windowIndex, or INDEX_UNSET at the start. */
    public int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == Player.REPEAT_MODE_ONE)
            return windowIndex;
        if (windowIndex == getFirstWindowIndex(shuffleModeEnabled)) {
            return repeatMode == Player.REPEAT_MODE_ALL ? getLastWindowIndex(shuffleModeEnabled) : INDEX_UNSET;
        }
        return shuffleModeEnabled ? shuffleOrder.getPreviousIndex(windowIndex) : windowIndex - 1;
    }

    /** The index of the window built from the given source, or INDEX_UNSET. */
    public int indexOf(MediaSource source) {
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i).source == source)
                return i;
        }
        return INDEX_UNSET;
    }
}
