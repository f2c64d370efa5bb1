// Stand-in for ExoPlayer 2.10's ConcatenatingMediaSource
// (com.google.android.exoplayer2.source.ConcatenatingMediaSource): a playlist of child sources whose
// windows follow each other. This is a stand-in, not the library.
// Children are prepared while the playlist is prepared; a child that has not reported its media yet
// shows as a placeholder window. Every change is reported at once on the calling thread.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {

    private final class Holder implements SourceInfoRefreshListener {
        final MediaSource source;
        Timeline timeline;

        Holder(MediaSource source) {
            this.source = source;
        }

        @Override
        public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest) {
            this.timeline = timeline;
            publish();
        }
    }

    private final ArrayList<Holder> holders = new ArrayList<>();
    private final ArrayList<SourceInfoRefreshListener> listeners = new ArrayList<>();
    private final ArrayList<MediaSourceEventListener> eventListeners = new ArrayList<>();
    private ShuffleOrder shuffleOrder;
    private TransferListener transferListener;

    /**
     * The isAtomic flag is ignored here, unlike ExoPlayer, where an atomic playlist is treated as
     * a single item for repeating and shuffling.
     */
    public ConcatenatingMediaSource(boolean isAtomic, ShuffleOrder shuffleOrder, MediaSource... sources) {
        this.shuffleOrder = shuffleOrder.getLength() > 0 ? shuffleOrder.cloneAndRemove(0, shuffleOrder.getLength()) : shuffleOrder;
        for (MediaSource source : Arrays.asList(sources)) {
            addMediaSource(source);
        }
    }

    private boolean isPrepared() {
        return !listeners.isEmpty();
    }

    private Timeline buildTimeline() {
        List<Timeline.Window> windows = new ArrayList<>();
        for (Holder holder : holders) {
            if (holder.timeline == null) {
                windows.add(new Timeline.Window(holder.source, Timeline.TIME_UNSET, true));
            } else {
                for (int i = 0; i < holder.timeline.getWindowCount(); i++) {
                    Timeline.Window window = holder.timeline.getWindow(i);
                    windows.add(new Timeline.Window(holder.source, window.durationMs, window.isPlaceholder));
                }
            }
        }
        return new Timeline(windows, shuffleOrder);
    }

    private void publish() {
        if (!isPrepared())
            return;
        Timeline timeline = buildTimeline();
        for (SourceInfoRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onSourceInfoRefreshed(this, timeline, null);
        }
    }

    public MediaSource getMediaSource(int index) {
        return holders.get(index).source;
    }

    public int getSize() {
        return holders.size();
    }

    public void addMediaSource(MediaSource source) {
        addMediaSource(holders.size(), source);
    }

    public void addMediaSource(int index, MediaSource source) {
        Holder holder = new Holder(source);
        holders.add(index, holder);
        shuffleOrder = shuffleOrder.cloneAndInsert(index, 1);
        if (isPrepared()) {
            source.prepareSource(holder, transferListener);
        }
        publish();
    }

    public void removeMediaSource(int index) {
        Holder holder = holders.remove(index);
        shuffleOrder = shuffleOrder.cloneAndRemove(index, index + 1);
        if (isPrepared()) {
            holder.source.releaseSource(holder);
        }
        publish();
    }

    /** Removes the source; the callback runs on the handler afterwards. */
    public void removeMediaSource(int index, Handler handler, Runnable onCompletion) {
        removeMediaSource(index);
        if (handler != null && onCompletion != null) {
            handler.post(onCompletion);
        }
    }

    public void moveMediaSource(int currentIndex, int newIndex) {
        if (currentIndex == newIndex)
            return;
        holders.add(newIndex, holders.remove(currentIndex));
        shuffleOrder = shuffleOrder.cloneAndRemove(currentIndex, currentIndex + 1).cloneAndInsert(newIndex, 1);
        publish();
    }

    @Override
    public void prepareSource(SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            transferListener = mediaTransferListener;
            for (Holder holder : new ArrayList<>(holders)) {
                holder.source.prepareSource(holder, mediaTransferListener);
            }
        }
        publish();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (Holder holder : holders) {
            holder.source.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public void releaseSource(SourceInfoRefreshListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            for (Holder holder : holders) {
                holder.source.releaseSource(holder);
                holder.timeline = null;
            }
        }
    }

    /** No period is ever created: the stand-in player plays nothing. */
    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return null;
    }

    /**
     * Does nothing here, while ExoPlayer hands the period back to the child source that created
     * it.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        // The handler is ignored and these listeners are never called, unlike ExoPlayer, which
        // forwards child events to them on that handler.
        eventListeners.add(eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        eventListeners.remove(eventListener);
    }
}
