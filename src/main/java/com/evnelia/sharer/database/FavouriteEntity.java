package com.evnelia.sharer.database;

import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.util.MediaModels;

import java.util.ArrayList;
import java.util.List;

/**
 * A favourite, one row of the favourites table: the media item's fields, keyed by its id.
 */
public class FavouriteEntity {
    public String id;
    public String title;
    public String url;
    public String channel;
    public String description;
    public long fileSize;
    public boolean preferSound;
    public StreamType type;
    public StreamType streamType;
    public String details;
    public String duration;
    public String thumbnailUrl;

    public static FavouriteEntity fromMediaItem(MediaModels.MediaItem item) {
        FavouriteEntity entity = new FavouriteEntity();
        entity.id = item.id;
        entity.title = item.title;
        entity.url = item.url;
        entity.channel = item.channel;
        entity.description = item.description;
        entity.fileSize = item.fileSize;
        entity.preferSound = item.preferSound;
        entity.type = item.type;
        entity.streamType = item.streamType;
        entity.details = item.details;
        entity.duration = item.duration;
        entity.thumbnailUrl = item.thumbnailUrl;
        return entity;
    }

    public MediaModels.MediaItem toMediaItem() {
        MediaModels.MediaItem item = new MediaModels.MediaItem();
        item.id = id;
        item.title = title;
        item.url = url;
        item.channel = channel;
        item.description = description;
        item.fileSize = fileSize;
        item.preferSound = preferSound;
        item.type = type;
        item.streamType = streamType;
        item.details = details;
        item.duration = duration;
        item.thumbnailUrl = thumbnailUrl;
        return item;
    }

    public static ArrayList<MediaModels.MediaItem> toMediaItems(List<FavouriteEntity> entities) {
        ArrayList<MediaModels.MediaItem> items = new ArrayList<>();
        for (FavouriteEntity entity : entities) {
            items.add(entity.toMediaItem());
        }
        return items;
    }
}
