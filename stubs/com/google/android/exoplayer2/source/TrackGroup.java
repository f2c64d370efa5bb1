// Stand-in for ExoPlayer 2's TrackGroup (com.google.android.exoplayer2.source.TrackGroup). This is a
// stand-in, not the library.
package com.google.android.exoplayer2.source;

public final class TrackGroup {

    public final int length;
    private final e.b.b.a.d0[] formats;

    public TrackGroup(e.b.b.a.d0... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public e.b.b.a.d0 getFormat(int index) {
        return formats[index];
    }
}
