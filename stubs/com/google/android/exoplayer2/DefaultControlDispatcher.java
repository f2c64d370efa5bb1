// Stand-in for ExoPlayer 2's DefaultControlDispatcher
// (com.google.android.exoplayer2.DefaultControlDispatcher). This is a stand-in, not the library.
package com.google.android.exoplayer2;

public class DefaultControlDispatcher implements ControlDispatcher {

    /** Hands the flag straight to the player. */
    @Override
    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
        return true;
    }
}
