// Stand-in for ExoPlayer 2's DefaultControlDispatcher
// (com.google.android.exoplayer2.DefaultControlDispatcher). This is a stand-in, not the library.
package e.b.b.a;

public class t implements s {

    /** dispatchSetPlayWhenReady: hands the flag straight to the player. */
    @Override
    public boolean c(o0 player, boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
        return true;
    }
}
