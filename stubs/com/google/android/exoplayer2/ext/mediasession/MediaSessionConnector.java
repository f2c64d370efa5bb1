// Stand-in for ExoPlayer 2.10's MediaSessionConnector
// (com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector) with its CommandReceiver and
// QueueNavigator. This is a stand-in, not the library. It connects a MediaSessionCompat to a player:
// the session's play, pause, skip and queue commands go to the control dispatcher and the queue
// navigator, and the player's changes are published as the session's playback state and queue.
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

public final class MediaSessionConnector {

    /** Receives the session's custom commands. */
    public interface CommandReceiver {
        boolean onCommand(Player player, ControlDispatcher controlDispatcher, String command,
                Bundle extras, ResultReceiver cb);
    }

    public interface QueueNavigator extends CommandReceiver {
        void onTimelineChanged(Player player);

        void onCurrentWindowIndexChanged(Player player);

        long getActiveQueueItemId(Player player);

        long getSupportedQueueNavigatorActions(Player player);

        void onSkipToPrevious(Player player, ControlDispatcher controlDispatcher);

        void onSkipToQueueItem(Player player, ControlDispatcher controlDispatcher, long id);

        void onSkipToNext(Player player, ControlDispatcher controlDispatcher);
    }

    /**
     * Only play and pause are offered in this stub, while the library's connector also offers
     * stop, seek, repeat and shuffle actions and handles those session commands.
     */
    private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;

    public final MediaSessionCompat mediaSession;
    private final ComponentListener componentListener = new ComponentListener();
    private Player player;
    private QueueNavigator queueNavigator;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private int currentWindowIndex;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
            currentWindowIndex = player.getCurrentWindowIndex();
            mediaSession.setCallback(componentListener);
        } else {
            mediaSession.setCallback(null);
        }
        invalidateMediaSessionQueue();
        invalidateMediaSessionPlaybackState();
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
    }

    public void setQueueNavigator(QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
        invalidateMediaSessionQueue();
        invalidateMediaSessionPlaybackState();
    }

    public void invalidateMediaSessionQueue() {
        if (queueNavigator != null && player != null) {
            queueNavigator.onTimelineChanged(player);
        }
    }

    public void invalidateMediaSessionPlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (player == null) {
            builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(builder.build());
            return;
        }
        boolean playWhenReady = player.getPlayWhenReady();
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = playWhenReady ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_READY:
                state = playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        long actions = BASE_ACTIONS;
        long activeQueueItemId = MediaSessionCompat.QueueItem.UNKNOWN_ID;
        if (queueNavigator != null) {
            actions |= queueNavigator.getSupportedQueueNavigatorActions(player);
            activeQueueItemId = queueNavigator.getActiveQueueItemId(player);
        }
        float speed = state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f;
        builder.setActions(actions)
                .setActiveQueueItemId(activeQueueItemId)
                .setState(state, player.getCurrentPosition(), speed, SystemClock.elapsedRealtime());
        mediaSession.setPlaybackState(builder.build());
    }

    private final class ComponentListener extends MediaSessionCompat.Callback implements Player.EventListener {

        // Player events

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Only the queue and the playback state are published in this stub, while the
            // library's connector also refreshes the session metadata from its metadata provider.
            if (queueNavigator != null) {
                queueNavigator.onTimelineChanged(player);
            }
            currentWindowIndex = player.getCurrentWindowIndex();
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (currentWindowIndex != player.getCurrentWindowIndex()) {
                if (queueNavigator != null) {
                    queueNavigator.onCurrentWindowIndexChanged(player);
                }
                currentWindowIndex = player.getCurrentWindowIndex();
            }
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            invalidateMediaSessionPlaybackState();
        }

        // Session commands

        @Override
        public void onPlay() {
            // Only sets playWhenReady in this stub, while the library's connector first checks
            // that the play action is enabled and prepares an idle player through its playback
            // preparer.
            if (player != null) {
                controlDispatcher.dispatchSetPlayWhenReady(player, true);
            }
        }

        @Override
        public void onPause() {
            if (player != null) {
                controlDispatcher.dispatchSetPlayWhenReady(player, false);
            }
        }

        @Override
        public void onSkipToNext() {
            if (player != null && queueNavigator != null) {
                queueNavigator.onSkipToNext(player, controlDispatcher);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (player != null && queueNavigator != null) {
                queueNavigator.onSkipToPrevious(player, controlDispatcher);
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (player != null && queueNavigator != null) {
                queueNavigator.onSkipToQueueItem(player, controlDispatcher, id);
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (player != null && queueNavigator != null) {
                queueNavigator.onCommand(player, controlDispatcher, command, extras, cb);
            }
        }
    }
}
