/*
 * Keeps three lists aligned by index: the PlayQueue, the PlaylistManager of ReusableSource
 * entries, and the player's timeline windows. Each queue callback must mirror its insert, remove
 * or move into the playlist before a sync runs. Player events and queue changes all go through
 * postSync, which merges them into one syncQueue per main-loop turn. syncQueue calls loadItems,
 * and each AudioLoader.load returns through onLoaded or onFailed, which swaps the placeholder at
 * that index for a built or failed source. release works only once, and its released flag stops
 * any posted work that runs later.
 */
package com.evnelia.sharer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.player.mediasession.PlayPauseListener;
import com.evnelia.sharer.player.mediasession.QueueNavigator;
import com.evnelia.sharer.player.mediasource.FailedMediaSource;
import com.evnelia.sharer.player.mediasource.PlaceholderSource;
import com.evnelia.sharer.player.mediasource.PlaylistManager;
import com.evnelia.sharer.player.mediasource.ReusableSource;
import com.evnelia.sharer.player.playback.MediaSourceFactory;
import com.evnelia.sharer.player.playback.PlayerControlAdapter;
import com.evnelia.sharer.player.playback.ProgressiveSourceFactory;
import com.evnelia.sharer.player.playback.TrackSelector;
import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.player.queue.PlayQueue;
import com.evnelia.sharer.player.queue.PlayQueueAdapter;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

/**
 * Plays a PlayQueue. The queue's items sit in a PlaylistManager playlist, which the player plays:
 * each item starts as a PlaceholderSource and is replaced by the source built from its resolved
 * stream (MediaInfo.resolve, the same resolve as the downloads) once it is the playing or the next
 * item. Queue changes (fetch, append, remove, move) are mirrored into the playlist, and the player's
 * window moves set the queue's index. A media session with the queue navigator and play/pause
 * listener gives the same player and queue to media controllers. Everything runs on the main
 * thread; the attached screen hears of it through PlayerCallbacks.
 */
public class MusicPlayer implements Player.EventListener, PlayQueue.Listener, AudioLoader.LoadCallback {

    // State codes of PlayerCallbacks.Listener.onPlayerStateChanged.
    public static final int STATE_PLAYING = 124;
    public static final int STATE_BUFFERING = 125;
    public static final int STATE_PAUSED = 126;
    public static final int STATE_COMPLETED = 128;

    /** The longest length, in seconds, a stream is played for. */
    private static final int MAX_ITEM_DURATION = 3 * 60 * 60;
    /** Video streams tell no length; they are played for this long, in seconds. */
    private static final int MAX_VIDEO_DURATION = 10 * 60;
    /**
     * The delay between progress reports while the player is playing.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final Runnable stopService;
    /**
     * Runs the posted syncs, progress ticks, error follow-ups and loader statuses on the main
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerCallbacks callbacks = new PlayerCallbacks();
    private final SimpleExoPlayer player;
    /**
     * The player keeps this one factory for its whole life. releaseQueue resets it for each new
     * queue, and release ends it.
     */
    private final MediaSourceFactory sourceFactory = new ProgressiveSourceFactory();
    private final MediaSessionCompat mediaSession;
    private final MediaSessionConnector sessionConnector;
    /**
     * progressUpdate and queueSync are kept as fields so that removeCallbacks gets the same
     * Runnable instance that was posted. A fresh method reference would not match the pending one.
     */
    private final Runnable progressUpdate = this::updateProgress;
    private final Runnable queueSync = this::syncQueue;

    /**
     * Null means nothing is queued, and most methods below return early in that case.
     */
    private PlayQueue playQueue;
    private PlayQueueAdapter playQueueAdapter;
    private PlaylistManager playlist;
    /**
     * The item last sent to showTrack. Code compares it by identity to decide whether the screen
     * needs a new track.
     */
    private AudioLoader currentItem;
    /** The queue's first item starts at the queue's start position once its source is in. */
    private AudioLoader startItem;
    /**
     * A position in milliseconds, passed to seekTo. onLoaded applies it once, and only if the
     * start item is still the playing window.
     */
    private long startPosition;
    /** Items that failed one after another; when all have failed, the player stops trying. */
    private int failedInARow;
    private boolean released;

    /**
     * @param stopService asked to stop the service when the queue runs empty
     */
    public MusicPlayer(Context context, Runnable stopService) {
        this.context = context;
        this.stopService = stopService;
        player = new SimpleExoPlayer(context, new TrackSelector(new AdaptiveTrackSelection.Factory()));
        // The listener is added before anything is prepared, so the state changes caused by play()
        // are already seen.
        player.addListener(this);

        mediaSession = new MediaSessionCompat(context, "MusicPlayer");
        sessionConnector = new MediaSessionConnector(mediaSession);
        PlayerControlAdapter control = new PlayerControlAdapter(this);
        sessionConnector.setQueueNavigator(new QueueNavigator(mediaSession, control));
        sessionConnector.setControlDispatcher(new PlayPauseListener(control));
        // The navigator and dispatcher are set before the player is handed to the connector.
        sessionConnector.setPlayer(player);
        mediaSession.setActive(true);
    }

    // region Queue

    /** Replaces whatever is playing with the queue, starting at the queue's index. */
    public void play(PlayQueue queue, boolean startPaused) {
        // Cancels the old queue's loads and detaches this listener first, so the old queue can no
        // longer change the new playlist.
        releaseQueue();
        playQueue = queue;
        playQueueAdapter = new PlayQueueAdapter(queue);
        playlist = new PlaylistManager();
        // One placeholder per queue item, so window i and queue item i line up from the start.
        for (int i = 0; i < queue.size(); i++) {
            playlist.addItem(new PlaceholderSource());
        }
        // Registered after the placeholders are added; only appends made from now on are mirrored.
        queue.addListener(this);
        // Nulling currentItem makes syncQueue show the track even when the new queue starts with
        // the same item object.
        currentItem = null;
        startItem = queue.getItem();
        startPosition = queue.getStartPosition();
        failedInARow = 0;

        // Reset position and state, then seek to the queue's index. For example, an index of 3
        // with 5 items starts at window 3.
        player.prepare(playlist.getPlaylist(), true, true);
        player.seekTo(queue.getIndex(), 0);
        player.setPlayWhenReady(!startPaused);
        // Called directly, not posted, so the first item starts loading at once.
        syncQueue();
        reportState();
    }

    /**
     * Adds the queue's media after everything queued. With selectOnAppend, the first of them
     * plays at once.
     */
    public void append(PlayQueue queue, boolean selectOnAppend, boolean startPaused) {
        // Needs play to have been called first, because playQueue is used directly. If 5 media are
        // queued and 3 are appended, first is 5 and the new items sit at 5, 6 and 7.
        int first = playQueue.getMedia().size();
        playQueue.append(queue.getMedia());
        if (selectOnAppend) {
            // Makes sure the item at first exists. If getItem still returns null, nothing is
            // selected.
            playQueue.fetchUntil(first);
            AudioLoader item = playQueue.getItem(first);
            if (item != null) {
                selectQueueItem(item);
                player.setPlayWhenReady(!startPaused);
            }
        }
    }

    public PlayQueue getPlayQueue() {
        return playQueue;
    }

    public PlayQueueAdapter getPlayQueueAdapter() {
        return playQueueAdapter;
    }

    /** Null while nothing is queued. */
    public SimpleExoPlayer getPlayer() {
        return playQueue == null ? null : player;
    }

    /**
     * Does not null the fields; play overwrites them and release clears them. sourceFactory.reset
     * empties its map of sources.
     */
    private void releaseQueue() {
        if (playQueue != null) {
            playQueue.removeListener(this);
            for (int i = 0; i < playQueue.size(); i++) {
                playQueue.getItem(i).cancel();
            }
        }
        if (playQueueAdapter != null) {
            playQueueAdapter.dispose();
        }
        sourceFactory.reset();
    }

    @Override
    public void onItemsAppended(int from, int count) {
        // Adds the placeholders at the playlist's end, so indices stay aligned only while queue
        // appends land after all existing items.
        for (int i = 0; i < count; i++) {
            playlist.addItem(new PlaceholderSource());
        }
        postSync();
    }

    @Override
    public void onItemRemoved(int index, AudioLoader item) {
        item.cancel();
        // The same index is removed from the playlist, so later windows shift down together with
        // the queue.
        sourceFactory.removeSource(item);
        playlist.removeItem(index);
        if (playQueue.isEmpty()) {
            // stopService is posted, not run here, so it runs after this callback has returned.
            handler.post(stopService);
        } else {
            postSync();
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        playlist.moveItem(from, to);
        postSync();
    }

    /** The queue's index follows the player (syncQueue), so there is nothing to do. */
    @Override
    public void onIndexChanged(int oldIndex, int newIndex) {
    }

    // endregion

    // region Controls

    public void selectQueueItem(AudioLoader item) {
        if (playQueue == null)
            return;
        // indexOf gives -1 for an item that is not in the queue, and that request is ignored.
        int index = playQueue.indexOf(item);
        if (index == -1)
            return;
        failedInARow = 0;
        player.seekTo(index, 0);
        // Revives the player if an earlier error stopped it, keeping the seek just made.
        prepareIfStopped();
        player.setPlayWhenReady(true);
    }

    public void onPlay() {
        if (playQueue == null)
            return;
        // Once the queue has finished, play starts again from the first window instead of
        // resuming.
        if (isFinished()) {
            replay();
        } else {
            player.setPlayWhenReady(true);
        }
    }

    public void onPause() {
        player.setPlayWhenReady(false);
    }

    public void onPlayPause() {
        if (playQueue == null)
            return;
        if (isFinished()) {
            replay();
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    public void onPlayNext() {
        if (playQueue == null)
            return;
        // At the last window with more to fetch, the queue is fetched first. hasNext is then asked
        // again in case the fetch added windows at once; if it did not, nothing moves.
        if (!player.hasNext() && !playQueue.isComplete()) {
            playQueue.fetch();
        }
        if (player.hasNext()) {
            failedInARow = 0;
            player.next();
            prepareIfStopped();
        }
    }

    public void onPlayPrevious() {
        if (playQueue == null)
            return;
        if (player.hasPrevious()) {
            failedInARow = 0;
            player.previous();
            prepareIfStopped();
        }
    }

    /** Off, one, all, and round again. */
    public void onRepeatClicked() {
        // Cycles through 0, 1, 2. For example, 2 becomes (2 + 1) % 3 = 0.
        player.setRepeatMode((player.getRepeatMode() + 1) % 3);
    }

    public void onShuffleClicked() {
        player.setShuffleModeEnabled(!player.getShuffleModeEnabled());
    }

    /**
     * A position inside the current window, in milliseconds.
     */
    public void seekTo(int positionMs) {
        if (playQueue != null)
            player.seekTo(positionMs);
    }

    /** The queue has played out, or its last playable item failed. */
    private boolean isFinished() {
        return player.getPlaybackState() == Player.STATE_ENDED || player.getPlaybackError() != null;
    }

    private void replay() {
        failedInARow = 0;
        // The first window in play order, which under shuffle need not be window 0.
        player.seekTo(player.getCurrentTimeline().getFirstWindowIndex(player.getShuffleModeEnabled()), 0);
        prepareIfStopped();
        player.setPlayWhenReady(true);
    }

    /** After an error the player stops; preparing it again plays on from its window. */
    private void prepareIfStopped() {
        // Position and state are not reset, so a seek made just before is kept. The playlist check
        // covers calls after release.
        if (player.getPlaybackError() != null && playlist != null) {
            player.prepare(playlist.getPlaylist(), false, false);
        }
    }

    // endregion

    // region Screen

    /** Attaches a screen and brings it up to date. */
    public void setListener(PlayerCallbacks.Listener listener) {
        // The listener is stored even when it is null. An attaching screen gets the current track,
        // its status, the player state and the position.
        callbacks.setListener(listener);
        if (listener == null || playQueue == null)
            return;
        AudioLoader item = playQueue.getItem();
        if (item != null) {
            callbacks.showTrack(item.getMediaInfo());
            callbacks.showTrackState(item.getMediaInfo(), item.getStatus(), item.getProgress());
        }
        reportState();
    }

    public void removeListener(PlayerCallbacks.Listener listener) {
        // Clears the listener only if it is the attached one, so a screen that detaches late
        // doesn't detach a newer screen.
        if (callbacks.getListener() == listener)
            callbacks.setListener(null);
    }

    private int getStateCode() {
        switch (player.getPlaybackState()) {
            case Player.STATE_READY:
                // READY reports playing or paused according to playWhenReady.
                return player.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED;
            case Player.STATE_ENDED:
                return STATE_COMPLETED;
            default:
                // IDLE or BUFFERING reports completed when an error is pending, and buffering
                // otherwise.
                return player.getPlaybackError() != null ? STATE_COMPLETED : STATE_BUFFERING;
        }
    }

    private void reportState() {
        if (playQueue == null)
            return;
        callbacks.onPlayerStateChanged(getStateCode(), player.getRepeatMode(), player.getShuffleModeEnabled(), player);
        // Also restarts the progress tick chain.
        updateProgress();
    }

    /** Reports the position now, and again each second while playing. */
    private void updateProgress() {
        // Removing first keeps the many callers from stacking several tick chains.
        handler.removeCallbacks(progressUpdate);
        if (playQueue == null || released)
            return;
        long duration = player.getDuration();
        // An unknown duration is sent as 0. The int cast holds the three-hour cap: 10800000 ms
        // fits well inside int.
        callbacks.onPlaybackProgress((int) player.getCurrentPosition(),
                duration == Timeline.TIME_UNSET ? 0 : (int) duration,
                player.getBufferedPercentage());
        // Re-posted only while the player is ready and playing. A pause lets the chain end until
        // the next reportState.
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
            handler.postDelayed(progressUpdate, PROGRESS_INTERVAL_MS);
        }
    }

    // endregion

    // region Player events

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A track that became ready ends the failure streak, so later failures count from zero.
        if (playbackState == Player.STATE_READY)
            failedInARow = 0;
        reportState();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Any jump, such as moving to another window, needs a sync and an immediate position
        // report.
        postSync();
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Swapping sources, moving items and appending all change the timeline.
        postSync();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // The repeat mode changes the window that comes next, so loadItems may need to load a
        // different item.
        reportState();
        postSync();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        reportState();
        // Shuffle reorders the windows, so the look-ahead must be worked out again.
        postSync();
    }

    /**
     * The playing item can't be played: the player goes on with the next one, until every item
     * has failed in a row.
     */
    @Override
    public void onPlayerError(Exception error) {
        // The work runs in a later main-loop turn, outside this listener call. With 3 items that
        // all fail, the third failure makes failedInARow 3, which is not below 3, so the player
        // stays stopped and isFinished becomes true.
        handler.post(() -> {
            if (playQueue == null || released)
                return;
            failedInARow++;
            if (failedInARow < playQueue.size() && player.hasNext()) {
                player.next();
                prepareIfStopped();
            }
        });
    }

    // endregion

    // region Loading

    private void postSync() {
        handler.removeCallbacks(queueSync);
        // Removing before posting merges several events in one turn into a single syncQueue.
        handler.post(queueSync);
    }

    /**
     * Sets the queue's index to the player's window, shows a new current item, fetches more of the
     * queue before its end is reached and loads the items due.
     */
    private void syncQueue() {
        if (playQueue == null || released)
            return;
        int index = player.getCurrentWindowIndex();
        AudioLoader item = playQueue.getItem(index);
        // If the queue has no item at the player's window, the sync ends here.
        if (item == null)
            return;
        if (index != playQueue.getIndex()) {
            playQueue.setIndex(index);
            // The session's active item is the queue's index.
            sessionConnector.invalidateMediaSessionPlaybackState();
        }
        // Compared by identity, so the screen is updated only when a different item object becomes
        // current.
        if (item != currentItem) {
            currentItem = item;
            callbacks.showTrack(item.getMediaInfo());
            callbacks.showTrackState(item.getMediaInfo(), item.getStatus(), item.getProgress());
        }
        // For example, with 10 items the queue is fetched when index 9 plays.
        if (index >= playQueue.size() - 1 && !playQueue.isComplete()) {
            playQueue.fetch();
        }
        loadItems();
    }

    /**
     * Loads the playing item and those after it that the factory wants loaded, unless their
     * sources can be kept.
     */
    private void loadItems() {
        Timeline timeline = player.getCurrentTimeline();
        // REPEAT_MODE_ONE is treated as off, so getNextWindowIndex moves on to the following
        // window instead of returning the same one. The look-ahead then still loads the next item.
        int repeatMode = player.getRepeatMode() == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_OFF : player.getRepeatMode();
        int window = player.getCurrentWindowIndex();
        // Steps through the playing window (ahead 0) and those after it while the factory agrees.
        // The walk stops at INDEX_UNSET, which is the timeline's end when repeat is off.
        for (int ahead = 0; window != Timeline.INDEX_UNSET && window < timeline.getWindowCount()
                && sourceFactory.shouldContinueLoading(ahead); ahead++) {
            AudioLoader item = playQueue.getItem(window);
            ReusableSource source = playlist.getItem(window);
            // Loads when there is no source yet or canReuseItem returns true. load itself does
            // nothing while a load is running, so repeated syncs don't start duplicates.
            if (item != null && (source == null || source.canReuseItem(item, ahead == 0))) {
                item.load(context, reporterFor(item), this);
            }
            window = timeline.getNextWindowIndex(window, repeatMode, player.getShuffleModeEnabled());
        }
    }

    /** Statuses arrive from any thread; the current item's are shown. */
    private AudioLoader.ProgressReporter reporterFor(AudioLoader item) {
        // Whether the item is still current is checked when the posted task runs, not when the
        // status is reported.
        return (status, progress) -> handler.post(() -> {
            if (item == currentItem && !released)
                callbacks.showTrackState(item.getMediaInfo(), status, progress);
        });
    }

    private void setItemStatus(AudioLoader item, int status, int progress) {
        // The item's record is updated even when the item is not shown, so it can be replayed when
        // the item becomes current.
        item.setStatus(status, progress);
        if (item == currentItem)
            callbacks.showTrackState(item.getMediaInfo(), status, progress);
    }

    @Override
    public void onLoaded(AudioLoader item) {
        // Gives -1 after release, without a queue, or when the item was removed while loading, and
        // the result is then dropped.
        int index = playQueue == null || released ? -1 : playQueue.indexOf(item);
        if (index == -1)
            return;
        MediaInfo info = item.getMediaInfo();
        // prepare must come right before createMediaSource with the same info object, because the
        // factory throws on any other info.
        sourceFactory.prepare(info, MAX_ITEM_DURATION, MAX_VIDEO_DURATION);
        MediaSource source = sourceFactory.createMediaSource(item, info);
        if (source instanceof FailedMediaSource) {
            // -2 marks an item with no playable stream. 4 with 100 is set only if the resolver has
            // not already reported done.
            setItemStatus(item, -2, 0);
        } else if (item.getStatus() != 4) {
            setItemStatus(item, 4, 100);
        }
        replaceSource(index, (ReusableSource) source);
        // Cleared even when no seek happens, so a later reload of the same item doesn't jump back
        // to the start position.
        if (item == startItem) {
            startItem = null;
            if (startPosition > 0 && player.getCurrentWindowIndex() == index) {
                player.seekTo(index, startPosition);
            }
        }
    }

    @Override
    public void onFailed(AudioLoader item, Throwable error) {
        int index = playQueue == null || released ? -1 : playQueue.indexOf(item);
        if (index == -1)
            return;
        // A negative status already recorded is kept. Otherwise the item is marked -2.
        if (item.getStatus() >= 0) {
            setItemStatus(item, -2, 0);
        }
        // The window gets a source that carries the error, at the same index as the item.
        replaceSource(index, new FailedMediaSource(item, new FailedMediaSource.WrappedSourceException(error)));
    }

    private void replaceSource(int index, ReusableSource source) {
        // The old source is read before the swap. The playlist gets the handler and a task that
        // removes the old source from the factory.
        ReusableSource old = playlist.getItem(index);
        playlist.insertItem(index, source, handler, () -> sourceFactory.releaseSource(old));
    }

    // endregion

    /** Stops everything and tells the attached screen that the player is gone. */
    public void release() {
        // Runs only once. Pending runnables are removed before the queue is torn down, and the
        // screen is told last.
        if (released)
            return;
        released = true;
        handler.removeCallbacks(progressUpdate);
        handler.removeCallbacks(queueSync);
        releaseQueue();
        playQueue = null;
        playQueueAdapter = null;
        playlist = null;
        // The session lets go of the player before the player itself is released.
        sessionConnector.setPlayer(null);
        mediaSession.setActive(false);
        mediaSession.release();
        player.removeListener(this);
        player.release();
        sourceFactory.release();
        callbacks.onServiceStopped();
    }
}
