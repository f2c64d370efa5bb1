// Stand-in for ExoPlayer 2's TrackGroup (com.google.android.exoplayer2.source.TrackGroup). This is a
// stand-in, not the library. b = length, a(int) = getFormat.
package e.b.b.a.i1;

public final class n0 {

    /** length */
    public final int b;
    private final e.b.b.a.d0[] formats;

    public n0(e.b.b.a.d0... formats) {
        this.formats = formats;
        this.b = formats.length;
    }

    /** getFormat */
    public e.b.b.a.d0 a(int index) {
        return formats[index];
    }
}
