// Stand-in for ExoPlayer 2.10's MediaSource (com.google.android.exoplayer2.source.MediaSource).
// This is a stand-in, not the library.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public interface MediaSource {

    /** Identifies a period of a window. */
    final class MediaPeriodId {
        /**
         * Only the period uid is kept, while ExoPlayer's id also carries the window sequence
         * number and the ad group and ad indexes.
         */
        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    /** Told each time the source's timeline changes. */
    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);
    }

    /** A source has no tag unless it sets one. */
    default Object getTag() {
        return null;
    }

    void prepareSource(SourceInfoRefreshListener listener, TransferListener mediaTransferListener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    void releaseSource(SourceInfoRefreshListener listener);

    MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs);

    void releasePeriod(MediaPeriod mediaPeriod);

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void removeEventListener(MediaSourceEventListener eventListener);
}
