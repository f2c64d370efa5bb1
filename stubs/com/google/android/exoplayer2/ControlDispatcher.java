// Stand-in for ExoPlayer 2's ControlDispatcher (com.google.android.exoplayer2.ControlDispatcher).
// This is a stand-in, not the library.
package com.google.android.exoplayer2;

public interface ControlDispatcher {

    /** Returns whether the operation was dispatched. */
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);
}
