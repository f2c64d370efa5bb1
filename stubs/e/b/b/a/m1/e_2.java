// Stand-in for ExoPlayer 2's Assertions (com.google.android.exoplayer2.util.Assertions). This is a
// stand-in, not the library; a(T) is checkNotNull.
package e.b.b.a.m1;

public final class e_2 {

    private e_2() {
    }

    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
