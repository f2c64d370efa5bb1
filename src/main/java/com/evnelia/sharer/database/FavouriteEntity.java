/*
 * Converts between a MediaItem and its stored form with one shared Gson. fromMediaItem keeps the
 * id and serialises the whole item. toMediaItems parses each row back, keeping the list order.
 */
package com.evnelia.sharer.database;

import com.evnelia.sharer.util.MediaModels;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A favourite, one row of the favourites table: the media item as JSON, keyed by its id.
 */
public class FavouriteEntity {
    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private static final Gson GSON = new Gson();

    public String id;
    public String json;

    public static FavouriteEntity fromMediaItem(MediaModels.MediaItem item) {
        FavouriteEntity entity = new FavouriteEntity();
        entity.id = item.id;
        entity.json = GSON.toJson(item);
        return entity;
    }

    public static ArrayList<MediaModels.MediaItem> toMediaItems(List<FavouriteEntity> entities) {
        ArrayList<MediaModels.MediaItem> items = new ArrayList<>();
        for (FavouriteEntity entity : entities) {
            items.add(GSON.fromJson(entity.json, MediaModels.MediaItem.class));
        }
        return items;
    }
}
