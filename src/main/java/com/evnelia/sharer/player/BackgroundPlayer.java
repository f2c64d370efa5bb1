/*
 * A Service that owns at most one MusicPlayer. onStartCommand reads the PlayQueue extra, creates
 * the player lazily, then either appends to the queue or plays it. The binder routes screen
 * commands to the current player and ignores them once no player exists. close() clears the field
 * before releasing the player, and onDestroy unregisters the CLOSE receiver and releases any
 * player that is left.
 */
package com.evnelia.sharer.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.evnelia.sharer.events.EventBus;
import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.evnelia.sharer.player.queue.PlayQueueAdapter;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.Serializable;

/**
 * The service that plays in the background. It is started with a PlayQueue in the Intent
 * (PlayerUtils): ACTION_PLAY replaces what is playing, ACTION_ENQUEUE appends to it (or starts it
 * when nothing plays). Screens bind to it and get a PlayerBinder. The CLOSE broadcast, or a queue
 * that runs empty, stops the player and the service.
 */
public class BackgroundPlayer extends Service {

    /**
     * On API 33 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it.
     */
    public static final String ACTION_CLOSE = "com.evnelia.sharer.player.BackgroundPlayer.CLOSE";
    public static final String ACTION_PLAY = "com.evnelia.sharer.player.BackgroundPlayer.PLAY";
    public static final String ACTION_ENQUEUE = "com.evnelia.sharer.player.BackgroundPlayer.ENQUEUE";
    /**
     * Extra keys read in onStartCommand; the queue must be Serializable to travel in the Intent.
     */
    public static final String EXTRA_PLAY_QUEUE = "play_queue";
    public static final String EXTRA_SELECT_ON_APPEND = "select_on_append";
    public static final String EXTRA_START_PAUSED = "start_paused";

    /**
     * One binder serves the whole life of the service; it reads musicPlayer on every call, so it
     * follows the player as it is replaced or cleared.
     */
    private final PlayerBinder binder = new PlayerBinder();
    /**
     * Null until the first start with a queue, and null again after close().
     */
    private MusicPlayer musicPlayer;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        // From API 33, a runtime receiver must state whether it is exported; older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Service contract allows a null intent. A missing extra, or one that is not a
        // PlayQueue, skips all the work and just returns.
        Serializable extra = intent == null ? null : intent.getSerializableExtra(EXTRA_PLAY_QUEUE);
        if (extra instanceof PlayQueue) {
            PlayQueue queue = (PlayQueue) extra;
            boolean startPaused = intent.getBooleanExtra(EXTRA_START_PAUSED, false);
            if (musicPlayer == null) {
                // Passes close as the player's callback, so the player can shut the service down
                // itself.
                musicPlayer = new MusicPlayer(this, this::close);
            }
            // ENQUEUE appends only when a queue already exists; ENQUEUE on a new player, or any
            // other action, falls through to play and replaces the queue.
            if (ACTION_ENQUEUE.equals(intent.getAction()) && musicPlayer.getPlayQueue() != null) {
                musicPlayer.append(queue, intent.getBooleanExtra(EXTRA_SELECT_ON_APPEND, false), startPaused);
            } else {
                musicPlayer.play(queue, startPaused);
            }
            // Screens that are not bound to the player bind now (PlayerActivity.onEvent).
            EventBus.getInstance();
            EventBus.notifyListeners();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // start arrives, so a lost queue is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Stops the player (the attached screen unbinds) and the service. */
    private void close() {
        if (musicPlayer != null) {
            // The field is cleared first, so anything triggered during release, such as another
            // close, finds no player and does not release it twice.
            MusicPlayer closing = musicPlayer;
            musicPlayer = null;
            closing.release();
        }
        // stopSelf is called whether or not a player existed.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
        // close() may already have released and cleared the player; this covers destruction by
        // other paths.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The bound screens' handle on the player. Screens attach to hear the player's news.
     */
    public class PlayerBinder extends PlayerServiceBinder implements PlayerService {

        @Override
        public PlayerService getService() {
            // The binder is itself the PlayerService, so getService returns the same object that
            // bound screens already hold.
            return this;
        }

        /**
         * The listener goes to the current player only. Calls made before the first start or after
         * close are dropped, and a player created later starts without this listener.
         */
        public void attach(PlayerCallbacks.Listener listener) {
            if (musicPlayer != null)
                musicPlayer.setListener(listener);
        }

        public void detach(PlayerCallbacks.Listener listener) {
            if (musicPlayer != null)
                musicPlayer.removeListener(listener);
        }

        /**
         * The getters return null whenever no player exists, so callers must check for null.
         */
        @Override
        public PlayQueue getPlayQueue() {
            return musicPlayer == null ? null : musicPlayer.getPlayQueue();
        }

        @Override
        public SimpleExoPlayer getPlayer() {
            return musicPlayer == null ? null : musicPlayer.getPlayer();
        }

        @Override
        public PlayQueueAdapter getPlayQueueAdapter() {
            return musicPlayer == null ? null : musicPlayer.getPlayQueueAdapter();
        }

        /**
         * With no player, commands are ignored without any error.
         */
        @Override
        public void onSelected(AudioLoader item) {
            if (musicPlayer != null)
                musicPlayer.selectQueueItem(item);
        }

        @Override
        public void onRepeatClicked() {
            if (musicPlayer != null)
                musicPlayer.onRepeatClicked();
        }

        @Override
        public void onPlayPrevious() {
            if (musicPlayer != null)
                musicPlayer.onPlayPrevious();
        }

        @Override
        public void onPlayPause() {
            if (musicPlayer != null)
                musicPlayer.onPlayPause();
        }

        @Override
        public void onPlayNext() {
            if (musicPlayer != null)
                musicPlayer.onPlayNext();
        }

        @Override
        public void onShuffleClicked() {
            if (musicPlayer != null)
                musicPlayer.onShuffleClicked();
        }

        /**
         * The position is in milliseconds and is passed on unchanged.
         */
        @Override
        public void seekTo(int positionMs) {
            if (musicPlayer != null)
                musicPlayer.seekTo(positionMs);
        }
    }
}
