// Stand-in for ExoPlayer 2's ProgressiveMediaSource
// (com.google.android.exoplayer2.source.ProgressiveMediaSource): one media file behind a URI. This is
// a stand-in, not the library. It reads and decodes nothing, so whoever builds it tells it the length
// of the media; on preparing it reports a single window of that length. The app's code never names
// this class, so it carries its real name.
package e.b.b.a.i1;

import android.net.Uri;

import e.b.b.a.Timeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ProgressiveMediaSource extends o {

    private final Uri uri;
    private final long durationMs;

    public ProgressiveMediaSource(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void a(TransferListener mediaTransferListener) {
        refreshSourceInfo(Timeline.single(this, durationMs, false), null);
    }

    @Override
    protected void b() {
    }

    @Override
    public void a() {
    }

    /** No period is ever created: the stand-in player plays nothing. */
    @Override
    public b0 a(a id, Allocator allocator, long startPositionUs) {
        return null;
    }

    @Override
    public void a(b0 mediaPeriod) {
    }
}
