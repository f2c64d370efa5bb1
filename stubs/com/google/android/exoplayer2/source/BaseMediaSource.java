// Stand-in for ExoPlayer 2.10's BaseMediaSource
// (com.google.android.exoplayer2.source.BaseMediaSource). This is a stand-in, not the library.
// Subclasses implement prepareSourceInternal and releaseSourceInternal and report their media with
// refreshSourceInfo.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;

public abstract class BaseMediaSource implements MediaSource {

    private final ArrayList<SourceInfoRefreshListener> sourceInfoListeners = new ArrayList<>();
    private final ArrayList<MediaSourceEventListener> eventListeners = new ArrayList<>();
    private Timeline timeline;
    private Object manifest;

    protected abstract void prepareSourceInternal(TransferListener mediaTransferListener);

    protected abstract void releaseSourceInternal();

    /** Tells every listener the source's new timeline. */
    protected final void refreshSourceInfo(Timeline timeline, Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        for (SourceInfoRefreshListener listener : new ArrayList<>(sourceInfoListeners)) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    /** The first listener prepares the source, later ones get the known timeline. */
    @Override
    public final void prepareSource(SourceInfoRefreshListener listener, TransferListener mediaTransferListener) {
        sourceInfoListeners.add(listener);
        if (sourceInfoListeners.size() == 1) {
            prepareSourceInternal(mediaTransferListener);
        } else if (timeline != null) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    /** The last listener to go releases the source. */
    @Override
    public final void releaseSource(SourceInfoRefreshListener listener) {
        sourceInfoListeners.remove(listener);
        if (sourceInfoListeners.isEmpty()) {
            timeline = null;
            manifest = null;
            releaseSourceInternal();
        }
    }

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        // The handler is ignored and the stored listeners are never called, unlike ExoPlayer,
        // which delivers media source events to them on that handler.
        eventListeners.add(eventListener);
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        eventListeners.remove(eventListener);
    }
}
