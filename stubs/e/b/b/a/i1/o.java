// Stand-in for ExoPlayer 2.10's BaseMediaSource
// (com.google.android.exoplayer2.source.BaseMediaSource). This is a stand-in, not the library.
// Subclasses implement a(TransferListener) (prepareSourceInternal) and b() (releaseSourceInternal) and report their
// media with refreshSourceInfo.
package e.b.b.a.i1;

import android.os.Handler;

import e.b.b.a.Timeline;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;

public abstract class o implements d0 {

    private final ArrayList<b> sourceInfoListeners = new ArrayList<>();
    private final ArrayList<e0> eventListeners = new ArrayList<>();
    private Timeline timeline;
    private Object manifest;

    /** prepareSourceInternal */
    protected abstract void a(TransferListener mediaTransferListener);

    /** releaseSourceInternal */
    protected abstract void b();

    /** Tells every listener the source's new timeline. */
    protected final void refreshSourceInfo(Timeline timeline, Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        for (b listener : new ArrayList<>(sourceInfoListeners)) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    /** prepareSource: the first listener prepares the source, later ones get the known timeline. */
    @Override
    public final void a(b listener, TransferListener mediaTransferListener) {
        sourceInfoListeners.add(listener);
        if (sourceInfoListeners.size() == 1) {
            a(mediaTransferListener);
        } else if (timeline != null) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    /** releaseSource: the last listener to go releases the source. */
    @Override
    public final void a(b listener) {
        sourceInfoListeners.remove(listener);
        if (sourceInfoListeners.isEmpty()) {
            timeline = null;
            manifest = null;
            b();
        }
    }

    /** addEventListener */
    @Override
    public final void a(Handler handler, e0 eventListener) {
        eventListeners.add(eventListener);
    }

    /** removeEventListener */
    @Override
    public final void a(e0 eventListener) {
        eventListeners.remove(eventListener);
    }
}
