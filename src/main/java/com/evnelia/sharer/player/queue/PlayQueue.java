/*
 * Keeps the play order in two lists. streams holds every media given, in the order given. items
 * holds the AudioLoaders made from the fetched part of streams, and size, getItem, remove and move
 * all work on items. Fetching turns the next streams into items and sends onItemsAppended; remove,
 * move and setIndex change items or index and send their own call. Each call goes to a copy of the
 * listener list, so a listener may remove itself while being told. Listeners are transient: after
 * the queue is deserialized the list starts empty and listeners must be added again.
 */
package com.evnelia.sharer.player.queue;

import com.evnelia.sharer.media.MediaInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media queued for playing, in order, and the index of the current one. Long lists enter the
 * queue a page at a time: the queue is incomplete while media given to it have not been fetched
 * into items yet, and each fetch adds the next page. Changes are told to the listeners (the player
 * and the queue list); all calls are made on the main thread.
 * The queue is Serializable so it can travel in the Intent that starts the player service.
 */
public class PlayQueue implements Serializable {

    /** How many media each fetch turns into queue items. */
    private static final int FETCH_SIZE = 10;

    /**
     * Every call comes after the queue has changed, so a listener reads the new state. Moves and
     * removals never also send onIndexChanged, even when they shift the index.
     */
    public interface Listener {
        void onItemsAppended(int from, int count);

        void onItemRemoved(int index, AudioLoader item);

        void onItemMoved(int from, int to);

        void onIndexChanged(int oldIndex, int newIndex);
    }

    /** Every media given to the queue, fetched or not. */
    private final ArrayList<MediaInfo> streams;
    /** How many of streams have been fetched into items. */
    private int fetched;
    /**
     * Removals and moves apply only here, so its size can be below fetched and its order can
     * differ from streams.
     */
    private final ArrayList<AudioLoader> items = new ArrayList<>();
    /**
     * Position in items. It is 0 for an empty queue, where getItem() then gives null.
     */
    private int index;
    private final int startPosition;
    private transient ArrayList<Listener> listeners;

    public PlayQueue(MediaInfo item) {
        this(Collections.singletonList(item), 0, 0);
    }

    /**
     * @param index         the item to start with
     * @param startPosition where in that item to start, in milliseconds
     */
    public PlayQueue(List<MediaInfo> items, int index, int startPosition) {
        this.streams = new ArrayList<>(items);
        // Clamped into the list: index 7 of 5 media becomes 4, and an empty list gives 0.
        this.index = Math.max(0, Math.min(index, streams.size() - 1));
        this.startPosition = startPosition;
        // The first page always reaches the starting item.
        fetchUpTo(Math.max(FETCH_SIZE, this.index + 1));
    }

    /**
     * Created lazily because the transient field is null after deserialization.
     */
    private List<Listener> listeners() {
        if (listeners == null)
            listeners = new ArrayList<>();
        return listeners;
    }

    public void addListener(Listener listener) {
        if (!listeners().contains(listener))
            listeners().add(listener);
    }

    public void removeListener(Listener listener) {
        listeners().remove(listener);
    }

    /**
     * Turns streams from fetched up to end, capped at the stream count, into items. New items go
     * after the current last item rather than at position fetched, because removals make the two
     * differ. Listeners hear the range that was actually added. Example: 25 media, 10 fetched, end
     * 20 and no removals: media 10 to 19 become items and onItemsAppended(10, 10) is sent.
     */
    private void fetchUpTo(int end) {
        end = Math.min(end, streams.size());
        if (fetched >= end)
            return;
        int from = items.size();
        for (int i = fetched; i < end; i++) {
            items.add(new AudioLoader(streams.get(i)));
        }
        fetched = end;
        for (Listener listener : new ArrayList<>(listeners())) {
            listener.onItemsAppended(from, items.size() - from);
        }
    }

    public boolean isComplete() {
        return fetched >= streams.size();
    }

    /** Adds the next page of media to the queue. */
    public void fetch() {
        fetchUpTo(fetched + FETCH_SIZE);
    }

    /** Adds media at the end; a complete queue fetches them at once. */
    public void append(List<MediaInfo> media) {
        // Only a complete queue fetches here, and only one page of the new media. Appending 25
        // media to it adds 10 items now and leaves the rest for later fetch calls. An incomplete
        // queue leaves them for the fetches it already needs.
        boolean wasComplete = isComplete();
        streams.addAll(media);
        if (wasComplete)
            fetch();
    }

    /** Fetches until the item at the given index is in the queue, or the queue is complete. */
    public void fetchUntil(int index) {
        // Each pass adds at least one item while the queue is incomplete, so the loop ends. An
        // index past all media stops the loop once the queue is complete.
        while (items.size() <= index && !isComplete()) {
            fetch();
        }
    }

    /** Every media of this queue in order, fetched or not. */
    public List<MediaInfo> getMedia() {
        List<MediaInfo> media = new ArrayList<>();
        for (AudioLoader item : items) {
            media.add(item.getMediaInfo());
        }
        // Fetched media are read from items, so removed items are left out and moved ones appear
        // at their new place.
        media.addAll(streams.subList(fetched, streams.size()));
        return media;
    }

    /**
     * Removing the current item makes the next one current; removing the last current item makes
     * the one before it current.
     */
    public void remove(int index) {
        if (index < 0 || index >= items.size())
            return;
        AudioLoader removed = items.remove(index);
        // Example with index 3: removing 1 makes the index 2, and the same item stays current.
        // Removing 3 keeps 3, which is now the next item. Removing item 3 of 4 makes the index 2.
        if (index < this.index) {
            this.index--;
        } else if (this.index >= items.size()) {
            this.index = Math.max(0, items.size() - 1);
        }
        for (Listener listener : new ArrayList<>(listeners())) {
            listener.onItemRemoved(index, removed);
        }
    }

    /** The current item keeps being current wherever it moves. */
    public void move(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to)
            return;
        items.add(to, items.remove(from));
        // Example with index 3: moving 1 to 5 shifts the current item down to 2, and moving 5 to 2
        // shifts it up to 4. Moving 3 anywhere takes the index with it.
        if (index == from) {
            index = to;
        } else if (from < index && to >= index) {
            index--;
        } else if (from > index && to <= index) {
            index++;
        }
        for (Listener listener : new ArrayList<>(listeners())) {
            listener.onItemMoved(from, to);
        }
    }

    public void setIndex(int index) {
        // An out-of-range or unchanged index sends nothing.
        if (index < 0 || index >= items.size() || index == this.index)
            return;
        int oldIndex = this.index;
        this.index = index;
        for (Listener listener : new ArrayList<>(listeners())) {
            listener.onIndexChanged(oldIndex, index);
        }
    }

    public int indexOf(AudioLoader item) {
        return items.indexOf(item);
    }

    /** The item at the index, or null outside the queue. */
    public AudioLoader getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** The current item, or null for an empty queue. */
    public AudioLoader getItem() {
        return getItem(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getIndex() {
        return index;
    }

    public int getStartPosition() {
        return startPosition;
    }
}
