/*
 * Queries the device MediaStore for music and video rows, narrows them by a folder prefix taken
 * from AppState, and turns each cursor row into a MediaItem. Public loaders build a selection,
 * pass it to a private query method that adds fixed filters, then hand the cursor to a converter
 * that reads columns by position and closes it. The converters' column indexes must match the
 * query methods' projection order. Separate methods rename or delete an audio row by its id.
 */
package com.evnelia.sharer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.media.StreamType;

import java.util.ArrayList;

/**
 * Helper for MediaStore queries, title updates and deletion.
 */
public class MediaStoreHelper {

    /**
     * Reads columns by position, so indexes 7 (album_id) and 8 (_data) rely on the nine-column
     * audio projection in queryAudioCursorSorted. A null or empty cursor yields an empty list. The
     * cursor is closed here, so callers must not reuse it.
     */
    public static ArrayList<MediaModels.MediaItem> toFileItems(Context context, Cursor cursor) {
        ArrayList<MediaModels.MediaItem> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long file_id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                long album_id = cursor.getLong(7);
                String path = cursor.getString(8);

                MediaModels.MediaItem fileItem = new MediaModels.MediaItem();
                fileItem.setStreamType(StreamType.FILE);
                fileItem.setTitle(title);
                // Album art is resolved from the album id separately for each row.
                fileItem.setImage(AlbumArtUtils.getAlbumArt(context, album_id));
                fileItem.setPath(path);
                fileItem.setArtist(artist);
                fileItem.setId(file_id);
                result.add(fileItem);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Expects the four-column video projection from queryVideoCursor, in the order _id, title,
     * duration, _data. Like toFileItems, it returns an empty list for a null or empty cursor and
     * closes the cursor itself.
     */
    public static ArrayList<MediaModels.MediaItem> toVideoItems(Context context, Cursor cursor) {
        ArrayList<MediaModels.MediaItem> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long video_id = cursor.getLong(0);
                String title = cursor.getString(1);
                @SuppressWarnings("unused")
                long duration = cursor.getLong(2);
                String path = cursor.getString(3);

                MediaModels.MediaItem videoItem = new MediaModels.MediaItem();
                videoItem.setStreamType(StreamType.VIDEO_STREAM);
                videoItem.setTitle(title);
                // Videos have no album id, so the file path is stored as the image value as well
                // as the path.
                videoItem.setImage(path);
                videoItem.setPath(path);
                videoItem.setArtist("");
                videoItem.setId(video_id);
                result.add(videoItem);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public static ArrayList<MediaModels.MediaItem> loadVideos(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String selection = "_data LIKE ?";
        String sortOrder = "date_added DESC";
        // Appending % makes the LIKE a prefix match on the file path. For example, a videoDir of
        // /sdcard/Movies becomes /sdcard/Movies%, which matches files in subfolders and also
        // /sdcard/MoviesOld/a.mp4. The directory is a bound argument, but any % or _ characters in
        // it still act as wildcards.
        Cursor cursor = queryVideoCursor(activity, selection, new String[]{AppState.getInstance().videoDir + "%"}, sortOrder);
        return toVideoItems(activity, cursor);
    }

    /**
     * Applies no folder filter, so every music row with a title is returned, sorted by title_key.
     */
    public static ArrayList<MediaModels.MediaItem> loadAllAudio(Context context) {
        return toFileItems(context, queryAudioCursor(context, null, null));
    }

    public static ArrayList<MediaModels.MediaItem> loadAudioFromFolder(Activity activity) {
        activity.getPreferences(Context.MODE_PRIVATE);
        String selection = "_data LIKE ?";
        String sortOrder = "date_added DESC";
        // Uses the same prefix match as loadVideos but against musicDir, with the newest rows
        // first.
        Cursor cursor = queryAudioCursorSorted(activity, selection, new String[]{AppState.getInstance().musicDir + "%"}, sortOrder);
        return toFileItems(activity, cursor);
    }

    /**
     * Always adds a non-empty title condition. When the caller gives no selection, that condition
     * is the whole filter.
     */
    private static Cursor queryVideoCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "title != '' AND " + selection;
        } else {
            selection = "title != ''";
        }
        String[] projection = new String[]{"_id", "title", "duration", "_data"};
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder
        );
    }

    public static Cursor queryAudioCursor(Context context, String selection, String[] selectionArgs) {
        return queryAudioCursorSorted(context, selection, selectionArgs, "title_key");
    }

    /**
     * Keeps only rows flagged is_music=1 that have a title. The projection order here is what
     * toFileItems indexes into.
     */
    private static Cursor queryAudioCursorSorted(Context context, String selection, String[] selectionArgs, String sortOrder) {
        if (!TextUtils.isEmpty(selection)) {
            selection = "is_music=1 AND title != '' AND " + selection;
        } else {
            selection = "is_music=1 AND title != ''";
        }
        String[] projection = new String[]{"_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"};
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder
        );
    }

    /**
     * Matches a single row by _ID with the id bound as an argument. The updated row count is
     * discarded, so callers cannot tell whether any row matched.
     */
    public static void updateAudioTitle(Context context, String newName, long audio_id) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        String selection = MediaStore.Audio.Media._ID + " =? ";
        String[] selectionArgs = new String[]{Long.toString(audio_id)};
        contentValues.put("title", newName);
        contentResolver.update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                contentValues, selection, selectionArgs
        );
    }

    public static void deleteAudio(Context context, long id) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The id is a long that is written straight into the where clause. A missing row is
        // deleted silently, with zero rows affected.
        context.getContentResolver().delete(uri, MediaStore.Audio.Media._ID + " = " + id, null);
    }
}
