package com.evnelia.sharer.player.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueueNavigator implements MediaSessionConnector.QueueNavigator {

    private final PlayerControl control;
    private final MediaSessionCompat mediaSession;
    /**
     * Caps how many queue items are published to the media session at once; the constructor sets
     * it to 10.
     */
    private final int maxQueueSize;

    /**
     * -1 means no queue has been published yet, so onCurrentWindowIndexChanged rebuilds the whole
     * window until publishQueueWindow sets it.
     */
    private long activeIndex;

    public QueueNavigator(MediaSessionCompat mediaSession, PlayerControl control) {
        this.mediaSession = mediaSession;
        this.control = control;
        maxQueueSize = 10;
        activeIndex = -1;
    }

    @Override
    public void onCurrentWindowIndexChanged(Player player) {
        // Once a queue is published and the timeline's window count is within maxQueueSize, only the
        // active index is refreshed (skipped when the timeline is empty); otherwise the window is
        // rebuilt.
        if (activeIndex != -1 && player.getCurrentTimeline().getWindowCount() <= maxQueueSize) {
            if (!player.getCurrentTimeline().isEmpty()) {
                activeIndex = player.getCurrentWindowIndex();
            }

        } else
            publishQueueWindow();
    }

    @Override
    public void onSkipToNext(Player player, ControlDispatcher controlDispatcher) {
        control.skipToNext();
    }

    @Override
    public void onTimelineChanged(Player player) {
        publishQueueWindow();
    }

    @Override
    public long getActiveQueueItemId(Player player) {
        return control.getCurrentIndex();
    }

    /**
     * Publishes up to maxQueueSize items around the current index. With current 12, queueSize 25
     * and windowSize 10, the start is 12 - 4 = 8, passed with bounds 0 and 15, giving items 8..17.
     */
    private void publishQueueWindow() {
        // An empty queue clears the session queue and resets activeIndex so the next
        // onCurrentWindowIndexChanged rebuilds.
        if (control.getQueueSize() == 0) {
            mediaSession.setQueue(Collections.<MediaSessionCompat.QueueItem>emptyList());
            activeIndex = -1;
            return;
        }

        int queueSize = control.getQueueSize();
        int currentIndex = control.getCurrentIndex();
        int windowSize = Math.min(maxQueueSize, queueSize);
        int windowStartIndex =
                Util.constrainValue(currentIndex - ((windowSize - 1) / 2), 0, queueSize - windowSize);
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = windowStartIndex; i < windowStartIndex + windowSize; i++) {
            // The queue item id is the absolute queue index, which onSkipToQueueItem passes
            // back to setCurrentIndex.
            queue.add(new MediaSessionCompat.QueueItem(control.getQueueItemDescription(i), i));
        }
        mediaSession.setQueue(queue);
        activeIndex = currentIndex;
    }

    @Override
    public long getSupportedQueueNavigatorActions(Player player) {
        // Skip to previous, skip to next and skip to queue item actions
        return PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
    }

    @Override
    public boolean onCommand(Player player, ControlDispatcher controlDispatcher, String command,
            Bundle extras, ResultReceiver cb) {
        return false;
    }

    @Override
    public void onSkipToQueueItem(Player player, ControlDispatcher controlDispatcher, long id) {
        // Ids come from publishQueueWindow as int indices, so narrowing back to int loses nothing.
        control.setCurrentIndex((int) id);
    }

    @Override
    public void onSkipToPrevious(Player player, ControlDispatcher controlDispatcher) {
        control.skipToPrevious();
    }

}
