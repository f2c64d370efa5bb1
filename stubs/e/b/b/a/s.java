// Stand-in for ExoPlayer 2's ControlDispatcher (com.google.android.exoplayer2.ControlDispatcher).
// This is a stand-in, not the library; c() keeps the name the app's code overrides.
package e.b.b.a;

public interface s {

    /** dispatchSetPlayWhenReady: returns whether the operation was dispatched. */
    boolean c(o0 player, boolean playWhenReady);
}
