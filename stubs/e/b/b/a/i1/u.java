// Stand-in for ExoPlayer 2.10's ConcatenatingMediaSource
// (com.google.android.exoplayer2.source.ConcatenatingMediaSource): a playlist of child sources whose
// windows follow each other. This is a stand-in, not the library. The member names are the ones the
// app calls: a(int) getMediaSource, c() getSize, b(int) removeMediaSource, a(d0) addMediaSource,
// a(int, int) moveMediaSource, a(int, d0) addMediaSource(index, source),
// a(int, Handler, Runnable) removeMediaSource(index, handler, onCompletion).
// Children are prepared while the playlist is prepared; a child that has not reported its media yet
// shows as a placeholder window. Every change is reported at once on the calling thread.
package e.b.b.a.i1;

import android.os.Handler;

import e.b.b.a.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class u implements d0 {

    private final class Holder implements b {
        final d0 source;
        Timeline timeline;

        Holder(d0 source) {
            this.source = source;
        }

        @Override
        public void onSourceInfoRefreshed(d0 source, Timeline timeline, Object manifest) {
            this.timeline = timeline;
            publish();
        }
    }

    private final ArrayList<Holder> holders = new ArrayList<>();
    private final ArrayList<b> listeners = new ArrayList<>();
    private final ArrayList<e0> eventListeners = new ArrayList<>();
    private l0 shuffleOrder;
    private TransferListener transferListener;

    public u(boolean isAtomic, l0 shuffleOrder, d0... sources) {
        this.shuffleOrder = shuffleOrder.getLength() > 0 ? shuffleOrder.cloneAndRemove(0, shuffleOrder.getLength()) : shuffleOrder;
        for (d0 source : Arrays.asList(sources)) {
            a(source);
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
                for (int i = 0; i < holder.timeline.b(); i++) {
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
        for (b listener : new ArrayList<>(listeners)) {
            listener.onSourceInfoRefreshed(this, timeline, null);
        }
    }

    /** getMediaSource */
    public d0 a(int index) {
        return holders.get(index).source;
    }

    /** getSize */
    public int c() {
        return holders.size();
    }

    /** addMediaSource */
    public void a(d0 source) {
        a(holders.size(), source);
    }

    /** addMediaSource(index, source) */
    public void a(int index, d0 source) {
        Holder holder = new Holder(source);
        holders.add(index, holder);
        shuffleOrder = shuffleOrder.cloneAndInsert(index, 1);
        if (isPrepared()) {
            source.a(holder, transferListener);
        }
        publish();
    }

    /** removeMediaSource */
    public void b(int index) {
        Holder holder = holders.remove(index);
        shuffleOrder = shuffleOrder.cloneAndRemove(index, index + 1);
        if (isPrepared()) {
            holder.source.a(holder);
        }
        publish();
    }

    /** removeMediaSource(index, handler, onCompletion): the callback runs on the handler afterwards. */
    public void a(int index, Handler handler, Runnable onCompletion) {
        b(index);
        if (handler != null && onCompletion != null) {
            handler.post(onCompletion);
        }
    }

    /** moveMediaSource */
    public void a(int currentIndex, int newIndex) {
        if (currentIndex == newIndex)
            return;
        holders.add(newIndex, holders.remove(currentIndex));
        shuffleOrder = shuffleOrder.cloneAndRemove(currentIndex, currentIndex + 1).cloneAndInsert(newIndex, 1);
        publish();
    }

    @Override
    public void a(b listener, TransferListener mediaTransferListener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            transferListener = mediaTransferListener;
            for (Holder holder : new ArrayList<>(holders)) {
                holder.source.a(holder, mediaTransferListener);
            }
        }
        publish();
    }

    @Override
    public void a() throws IOException {
        for (Holder holder : holders) {
            holder.source.a();
        }
    }

    @Override
    public void a(b listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            for (Holder holder : holders) {
                holder.source.a(holder);
                holder.timeline = null;
            }
        }
    }

    /** No period is ever created: the stand-in player plays nothing. */
    @Override
    public b0 a(a id, Allocator allocator, long startPositionUs) {
        return null;
    }

    @Override
    public void a(b0 mediaPeriod) {
    }

    @Override
    public void a(Handler handler, e0 eventListener) {
        eventListeners.add(eventListener);
    }

    @Override
    public void a(e0 eventListener) {
        eventListeners.remove(eventListener);
    }
}
