// Stand-in for ExoPlayer 2's SimpleExoPlayer (com.google.android.exoplayer2.SimpleExoPlayer). This
// is a stand-in, not the library: a player that renders nothing. It keeps the prepared source's
// timeline (the playlist), the current window, play/pause state, position and repeat/shuffle modes.
// While it plays, the position advances with SystemClock and a Handler on the main looper moves it
// to the next window when a window's duration is reached. A window whose source has not reported
// its media yet keeps the player buffering; if that source fails (maybeThrowSourceInfoRefreshError)
// the player stops with an error. Listeners are told on the main thread. Nothing is decoded.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    /** The stand-in renders no tracks, so the selector is kept but never asked to select. */
    private final DefaultTrackSelector trackSelector;
    private final MediaSource.SourceInfoRefreshListener sourceListener = this::onSourceInfoRefreshed;
    private final Runnable windowEndRunnable = this::onWindowEnd;
    private final Runnable sourceCheckRunnable = this::checkCurrentSource;

    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private int windowIndex;
    /** The position at anchorMs; while playing, the position grows from there with the clock. */
    private long positionMs;
    private long anchorMs;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean ended;
    private Exception playbackError;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean shuffleModeEnabled;

    private boolean reportedPlayWhenReady;
    private int reportedState = STATE_IDLE;

    public SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    // region Player

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        freezePosition();
        this.playWhenReady = playWhenReady;
        updateState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            long position = positionMs + (SystemClock.elapsedRealtime() - anchorMs);
            long duration = getDuration();
            return duration == Timeline.TIME_UNSET ? position : Math.min(position, duration);
        }
        return positionMs;
    }

    // endregion

    public void prepare(MediaSource source) {
        prepare(source, true, true);
    }

    /**
     * Prepares the player with a source. Preparing again with the same source retries after an
     * error and keeps the position; resetPosition starts a new source at its first window.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        playbackError = null;
        ended = false;
        // With the same source, this stub ignores both flags and does not prepare the source
        // again, while ExoPlayer re-prepares it and honours resetPosition and resetState.
        if (source == mediaSource) {
            freezePosition();
            updateState();
            return;
        }
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
        }
        // resetState is never read in this stub: a new source always starts from an empty
        // timeline, while ExoPlayer keeps the old timeline when resetState is false.
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        anchorMs = SystemClock.elapsedRealtime();
        timeline = Timeline.EMPTY;
        mediaSource = source;
        playbackState = STATE_BUFFERING;
        source.prepareSource(sourceListener, null);
        updateState();
    }

    /**
     * Returns a plain Exception in this stub, while ExoPlayer's getPlaybackError returns an
     * ExoPlaybackException.
     */
    public Exception getPlaybackError() {
        return playbackError;
    }

    public long getDuration() {
        if (timeline.isEmpty() || windowIndex >= timeline.getWindowCount())
            return Timeline.TIME_UNSET;
        return timeline.getWindow(windowIndex).durationMs;
    }

    /** The stand-in loads nothing, so a ready window counts as fully buffered. */
    public int getBufferedPercentage() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? 100 : 0;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        // This stub silently ignores a window outside the timeline, while ExoPlayer throws
        // IllegalSeekPositionException for it.
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount()))
            return;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == Timeline.TIME_UNSET ? 0 : Math.max(0, positionMs);
        this.anchorMs = SystemClock.elapsedRealtime();
        ended = false;
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        updateState();
    }

    public int getNextWindowIndex() {
        return timeline.isEmpty() ? Timeline.INDEX_UNSET
                : timeline.getNextWindowIndex(windowIndex, navigationRepeatMode(), shuffleModeEnabled);
    }

    public int getPreviousWindowIndex() {
        return timeline.isEmpty() ? Timeline.INDEX_UNSET
                : timeline.getPreviousWindowIndex(windowIndex, navigationRepeatMode(), shuffleModeEnabled);
    }

    public boolean hasNext() {
        return getNextWindowIndex() != Timeline.INDEX_UNSET;
    }

    public boolean hasPrevious() {
        return getPreviousWindowIndex() != Timeline.INDEX_UNSET;
    }

    public void next() {
        int next = getNextWindowIndex();
        if (next != Timeline.INDEX_UNSET)
            seekTo(next, 0);
    }

    public void previous() {
        int previous = getPreviousWindowIndex();
        if (previous != Timeline.INDEX_UNSET)
            seekTo(previous, 0);
    }

    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode)
            return;
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        if (this.shuffleModeEnabled == shuffleModeEnabled)
            return;
        this.shuffleModeEnabled = shuffleModeEnabled;
        for (EventListener listener : listeners) {
            listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }
    }

    public boolean getShuffleModeEnabled() {
        return shuffleModeEnabled;
    }

    /** Drops the source and stops; the player can't be used afterwards. */
    public void release() {
        handler.removeCallbacks(windowEndRunnable);
        handler.removeCallbacks(sourceCheckRunnable);
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
            mediaSource = null;
        }
        timeline = Timeline.EMPTY;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    // region internals

    /** Navigation by the user skips even when one window repeats. */
    private int navigationRepeatMode() {
        return repeatMode == REPEAT_MODE_ONE ? REPEAT_MODE_OFF : repeatMode;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        anchorMs = SystemClock.elapsedRealtime();
    }

    private void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object manifest) {
        freezePosition();
        Timeline oldTimeline = timeline;
        MediaSource currentSource = !oldTimeline.isEmpty() && windowIndex < oldTimeline.getWindowCount()
                ? oldTimeline.getWindow(windowIndex).source : null;
        timeline = newTimeline;
        boolean discontinuity = false;
        if (newTimeline.isEmpty()) {
            windowIndex = 0;
            positionMs = 0;
        } else {
            int found = currentSource == null ? Timeline.INDEX_UNSET : newTimeline.indexOf(currentSource);
            if (found != Timeline.INDEX_UNSET) {
                windowIndex = found;
            } else if (currentSource != null) {
                // The current window was removed: the window that took its place plays from its
                // start. When the removed window was the last one, the playlist has ended.
                discontinuity = true;
                positionMs = 0;
                if (windowIndex >= newTimeline.getWindowCount()) {
                    windowIndex = newTimeline.getWindowCount() - 1;
                    ended = true;
                } else {
                    ended = false;
                }
            } else if (windowIndex >= newTimeline.getWindowCount()) {
                windowIndex = newTimeline.getWindowCount() - 1;
                positionMs = 0;
            }
            // A playlist that had ended goes on with windows added after its end.
            int next = newTimeline.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
            if (ended && next != Timeline.INDEX_UNSET && next != windowIndex) {
                windowIndex = next;
                positionMs = 0;
                ended = false;
                discontinuity = true;
            }
        }
        int reason = oldTimeline.isEmpty() ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC;
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(newTimeline, manifest, reason);
        }
        if (discontinuity) {
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_INTERNAL);
            }
        }
        updateState();
    }

    /** Works out the playback state, reschedules the clock work and tells listeners of changes. */
    private void updateState() {
        handler.removeCallbacks(windowEndRunnable);
        handler.removeCallbacks(sourceCheckRunnable);
        int state;
        if (mediaSource == null || playbackError != null) {
            state = STATE_IDLE;
        } else if (timeline.isEmpty() || ended) {
            state = STATE_ENDED;
        } else {
            Timeline.Window window = timeline.getWindow(windowIndex);
            state = window.isPlaceholder || window.durationMs == Timeline.TIME_UNSET ? STATE_BUFFERING : STATE_READY;
        }
        if (state != playbackState) {
            freezePosition();
            playbackState = state;
        }
        if (state == STATE_READY && playWhenReady) {
            long remaining = Math.max(0, getDuration() - getCurrentPosition());
            handler.postDelayed(windowEndRunnable, remaining);
        } else if (state == STATE_BUFFERING) {
            handler.post(sourceCheckRunnable);
        }
        if (state != reportedState || playWhenReady != reportedPlayWhenReady) {
            reportedState = state;
            reportedPlayWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    /** A window that is still loading may belong to a source that failed: that stops the player. */
    private void checkCurrentSource() {
        if (playbackState != STATE_BUFFERING || timeline.isEmpty())
            return;
        try {
            timeline.getWindow(windowIndex).source.maybeThrowSourceInfoRefreshError();
        } catch (IOException e) {
            freezePosition();
            playbackError = e;
            updateState();
            for (EventListener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    private void onWindowEnd() {
        long duration = getDuration();
        positionMs = duration;
        anchorMs = SystemClock.elapsedRealtime();
        int next = timeline.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
        if (next == Timeline.INDEX_UNSET) {
            ended = true;
        } else {
            windowIndex = next;
            positionMs = 0;
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
        }
        updateState();
    }

    // endregion
}
