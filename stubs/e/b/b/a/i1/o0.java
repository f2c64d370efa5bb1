// Stand-in for ExoPlayer 2's TrackGroupArray (com.google.android.exoplayer2.source.TrackGroupArray).
// This is a stand-in, not the library. b = length, a(int) = get.
package e.b.b.a.i1;

public final class o0 {

    /** length */
    public final int b;
    private final n0[] groups;

    public o0(n0... groups) {
        this.groups = groups;
        this.b = groups.length;
    }

    /** get */
    public n0 a(int index) {
        return groups[index];
    }
}
