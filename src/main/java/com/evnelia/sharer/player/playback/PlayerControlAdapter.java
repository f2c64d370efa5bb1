/*
 * Adapts the MusicPlayer and its play queue to the PlayerControl calls made by the media session
 * classes. Transport calls pass straight through to the player, while queue queries return -1 or
 * null when the player has no play queue. Queue indices are the absolute positions that
 * QueueNavigator publishes as item ids. getQueueItemDescription builds each entry's title, artist
 * and metadata extras for that window.
 */
package com.evnelia.sharer.player.playback;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.evnelia.sharer.player.MusicPlayer;
import com.evnelia.sharer.player.mediasession.PlayerControl;
import com.evnelia.sharer.player.queue.AudioLoader;

public class PlayerControlAdapter implements PlayerControl {

    private final MusicPlayer player;

    public PlayerControlAdapter(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void setCurrentIndex(int pos) {
        if (player.getPlayQueue() == null)
            return;
        // The position comes from QueueNavigator.onSkipToQueueItem as a queue index, and the item
        // at that index is handed to the player to select.
        player.selectQueueItem(player.getPlayQueue().getItem(pos));
    }

    @Override
    public int getQueueSize() {
        if (player.getPlayQueue() == null)
            return -1;

        return player.getPlayQueue().size();
    }

    @Override
    public void onPause() {
        player.onPause();
    }

    @Override
    public void play() {
        player.onPlay();
    }

    @Override
    public void skipToNext() {
        player.onPlayNext();
    }

    @Override
    public void skipToPrevious() {
        player.onPlayPrevious();
    }

    @Override
    public int getCurrentIndex() {
        if (player.getPlayQueue() == null)
            return -1;

        return player.getPlayQueue().getIndex();
    }

    @Override
    public MediaDescriptionCompat getQueueItemDescription(int index) {
        if (player.getPlayQueue() == null || player.getPlayQueue().getItem(index) == null)
            return null;

        AudioLoader item = player.getPlayQueue().getItem(index);
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

        // The media id is the queue index as text, e.g. index 3 gives "3".
        builder.setMediaId(String.valueOf(index));
        builder.setTitle(item.getTitle());
        builder.setSubtitle(item.getArtist());

        Bundle bundle = new Bundle();

        bundle.putString("android.media.metadata.TITLE", item.getTitle());
        bundle.putString("android.media.metadata.ARTIST", item.getArtist());
        // The 1000L factor makes the product a long before it is stored.
        bundle.putLong("android.media.metadata.DURATION", item.getDuration() * 1000L);
        // Track numbers are one-based: index 0 is track 1.
        bundle.putLong("android.media.metadata.TRACK_NUMBER", index + 1);
        bundle.putLong("android.media.metadata.NUM_TRACKS", player.getPlayQueue().size());

        builder.setExtras(bundle);

        Uri iconUri = Uri.parse(item.getUrl());
        if (iconUri != null)
            builder.setIconUri(iconUri);

        return builder.build();
    }

}
