/*
 * A stateless helper that builds an album-art content URI from an album id, leaving the reading
 * and any fallback to the image loader.
 */
package com.evnelia.sharer.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

/**
 * Album art of the phone's own music, read through the MediaStore album-art content URI.
 */
public final class AlbumArtUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private AlbumArtUtils() {
    }

    /**
     * The URI of the album's artwork, as a string image loaders accept. An album without artwork
     * fails to load, and the caller's error image shows.
     */
    public static String getAlbumArt(Context context, long albumId) {
        // The id is appended as the last path segment, so album 42 gives a URI ending in
        // /albumart/42.
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString();
    }
}
