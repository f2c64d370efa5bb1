/*
 * Lets a bound screen reach the PlayerService through getService.
 */
package com.evnelia.sharer.player;

import android.os.Binder;

/**
 * The binder a player service hands to the screens that bind to it.
 */
public abstract class PlayerServiceBinder extends Binder {

    public abstract PlayerService getService();
}
