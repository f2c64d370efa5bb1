// Stand-in for ExoPlayer 2's Util (com.google.android.exoplayer2.util.Util). This is a stand-in, not
// the library; a(int, int, int) is constrainValue.
package e.b.b.a.m1;

public final class j0 {

    private j0() {
    }

    /** constrainValue: value limited to [min, max]. */
    public static int a(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
