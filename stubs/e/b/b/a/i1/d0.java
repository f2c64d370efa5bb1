// Stand-in for ExoPlayer 2.10's MediaSource (com.google.android.exoplayer2.source.MediaSource).
// This is a stand-in, not the library. The members keep the names the app's sources implement:
// o() getTag, a(b, TransferListener) prepareSource, a() maybeThrowSourceInfoRefreshError, a(b) releaseSource,
// a(a, Allocator, long) createPeriod, a(b0) releasePeriod, a(Handler, e0) addEventListener,
// a(e0) removeEventListener.
package e.b.b.a.i1;

import android.os.Handler;

import e.b.b.a.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public interface d0 {

    /** MediaSource.MediaPeriodId: identifies a period of a window. */
    final class a {
        public final Object periodUid;

        public a(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    /** MediaSource.SourceInfoRefreshListener: told each time the source's timeline changes. */
    interface b {
        void onSourceInfoRefreshed(d0 source, Timeline timeline, Object manifest);
    }

    /** getTag */
    default Object o() {
        return c0.a(this);
    }

    /** prepareSource */
    void a(b listener, TransferListener mediaTransferListener);

    /** maybeThrowSourceInfoRefreshError */
    void a() throws IOException;

    /** releaseSource */
    void a(b listener);

    /** createPeriod */
    b0 a(a id, Allocator allocator, long startPositionUs);

    /** releasePeriod */
    void a(b0 mediaPeriod);

    /** addEventListener */
    void a(Handler handler, e0 eventListener);

    /** removeEventListener */
    void a(e0 eventListener);
}
