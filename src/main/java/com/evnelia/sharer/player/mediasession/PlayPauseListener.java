package com.evnelia.sharer.player.mediasession;

import e.b.b.a.o0;
import e.b.b.a.t;

public class PlayPauseListener extends t {

    private final PlayerControl control;

    public PlayPauseListener(PlayerControl control) {
        this.control = control;
    }

    /**
     * Sends playWhenReady to PlayerControl rather than to the player, and always returns true.
     */
    @Override
    public boolean c(o0 player, boolean playWhenReady) {
        if (playWhenReady) {
            control.play();
        } else {
            control.onPause();
        }
        return true;
    }
}
