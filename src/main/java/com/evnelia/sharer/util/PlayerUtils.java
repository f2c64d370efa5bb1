/*
 * Two overloads each build a start-service Intent for BackgroundPlayer that carries the queue and
 * flags as extras. The three-argument form asks for ACTION_PLAY and the four-argument form for
 * ACTION_ENQUEUE. Nothing is returned: what happens to the queue is up to the service.
 */
package com.evnelia.sharer.util;

import android.app.Activity;
import android.content.Intent;

import com.evnelia.sharer.player.BackgroundPlayer;
import com.evnelia.sharer.player.queue.PlayQueue;

/**
 * Hands play queues to the background player. The queue travels in the Intent that starts the
 * BackgroundPlayer service; the service tells the screens to bind once it plays it.
 */
public final class PlayerUtils {

    private PlayerUtils() {
    }

    /**
     * Plays the queue in place of whatever is playing.
     *
     * @param startPaused prepare the queue without starting it
     */
    public static void play(Activity activity, PlayQueue queue, boolean startPaused) {
        // The queue rides as an Intent extra, so PlayQueue has to be a type an Intent can carry.
        Intent intent = new Intent(activity, BackgroundPlayer.class)
                .setAction(BackgroundPlayer.ACTION_PLAY)
                .putExtra(BackgroundPlayer.EXTRA_PLAY_QUEUE, queue)
                .putExtra(BackgroundPlayer.EXTRA_START_PAUSED, startPaused);
        activity.startService(intent);
    }

    /**
     * Adds the queue to the running player's queue, or plays it when nothing is playing.
     *
     * @param startNow    the first added item plays at once
     * @param startPaused prepare the queue without starting it
     */
    public static void play(Activity activity, PlayQueue queue, boolean startNow, boolean startPaused) {
        // startNow travels as EXTRA_SELECT_ON_APPEND, the flag BrowseJobsTest reads to tell a
        // single tap from a double tap.
        Intent intent = new Intent(activity, BackgroundPlayer.class)
                .setAction(BackgroundPlayer.ACTION_ENQUEUE)
                .putExtra(BackgroundPlayer.EXTRA_PLAY_QUEUE, queue)
                .putExtra(BackgroundPlayer.EXTRA_SELECT_ON_APPEND, startNow)
                .putExtra(BackgroundPlayer.EXTRA_START_PAUSED, startPaused);
        activity.startService(intent);
    }
}
