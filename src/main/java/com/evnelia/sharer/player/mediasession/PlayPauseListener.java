/*
 * Routes the player's play/pause requests to a PlayerControl without calling the player directly:
 * true calls play(), false calls onPause(), and each request reports itself handled.
 */
package com.evnelia.sharer.player.mediasession;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

public class PlayPauseListener extends DefaultControlDispatcher {

    private final PlayerControl control;

    public PlayPauseListener(PlayerControl control) {
        this.control = control;
    }

    @Override
    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
        if (playWhenReady) {
            control.play();
        } else {
            control.onPause();
        }
        return true;
    }
}
