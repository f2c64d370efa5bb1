// Stand-in for the holder of MediaSource's default-method bodies (the desugared MediaSource$-CC of
// ExoPlayer 2). This is a stand-in, not the library.
package e.b.b.a.i1;

public final class c0 {

    private c0() {
    }

    /** The default getTag(): a source has no tag unless it sets one. */
    public static Object a(d0 source) {
        return null;
    }
}
