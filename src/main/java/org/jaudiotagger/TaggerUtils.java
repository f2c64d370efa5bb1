/*
 * Rewrites the ID3 tag of a downloaded MP3 by copying the existing text fields into a fresh
 * ID3v2.4 tag, filling the album from the ringtone label and, when the artist is empty, from the
 * ringtone thumbnail value. A cover image is then fetched by trying thumbnail resolutions from
 * largest to smallest, written to a temporary JPEG and attached as artwork before the file is
 * saved. tag() never throws: failures are printed and swallowed.
 */
package org.jaudiotagger;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.download.DownloadTask;
import com.evnelia.sharer.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class TaggerUtils {

    // Thumbnail resolutions, tried in this order until one loads
    static String[] sizes = {
            "maxresdefault",
            "sddefault",
            "hqdefault",
            "mqdefault",
            "default"
    };

    /**
     * Plain concatenation, so with a base "B", id "abc" and "hqdefault" the URL is
     * "Babc/hqdefault.jpg".
     */
    private static String getRes(String vid, String rs) {
        return AppState.getInstance().config.thumbnailBase + vid + "/" + rs + ".jpg";
    }

    public static void tag(Context context, File file, DownloadTask task) {
        MP3File f;

        try {
            // A non-MP3 file makes this cast throw, which the outer handler catches, so nothing is
            // written.
            f = (MP3File) AudioFileIO.read(file);
            if (f == null)
                return;

            Tag t = f.getTagOrCreateDefault();

            Log.d("tagger",task.ringtone.getKey());

            String title = t.getFirst(FieldKey.TITLE).trim();
            String artist = t.getFirst(FieldKey.ARTIST).trim();
            String album = task.ringtone.getLabel().trim();
            String genre = t.getFirst(FieldKey.GENRE).trim();
            String year = t.getFirst(FieldKey.YEAR).trim();
            String comment = t.getFirst(FieldKey.COMMENT).trim();
            String track = t.getFirst(FieldKey.TRACK).trim();

            // Only an artist that is empty after trimming is replaced.
            if (artist.length() <= 0)
                artist = task.ringtone.getThumbnail();

            Bitmap bmp = null;
            // Stops at the first resolution whose load succeeds; if all five fail, bmp stays null
            // and no artwork is added.
            for (String rs : sizes) {
                try {
                    bmp = ImageLoader.with(context).asBitmap().load(getRes(task.ringtone.getLabel(), rs)).submit().get();
                    Log.d("tagger", rs + " found!");
                    break;
                } catch (Exception ignore) {
                    Log.d("tagger", rs + " doesn't exists.");
                }
            }

            // A new tag is built instead of editing t, so only the fields copied below survive the
            // write.
            AbstractID3v2Tag tag = new ID3v24Tag();

            if (title.length() > 0)
                tag.setField(FieldKey.TITLE, title);
            if (album.length() > 0)
                tag.setField(FieldKey.ALBUM, album);
            if (artist != null && artist.length() > 0)
                tag.addField(FieldKey.ARTIST, artist);
            if (genre.length() > 0)
                tag.addField(FieldKey.GENRE, genre);
            if (year.length() > 0)
                tag.setField(FieldKey.YEAR, year);
            if (track.length() > 0)
                tag.setField(FieldKey.TRACK, track);
            if (comment.length() > 0)
                tag.setField(FieldKey.COMMENT, comment);

            if (bmp != null) {
                // Naming the file by task id keeps concurrent tasks from overwriting each other's
                // image.
                File tmp = new File(context.getExternalFilesDir(null), "tmp-" + task.getId() + ".jpeg");

                try {
                    // The stream is closed before the artwork is read back, so the JPEG is
                    // complete on disk.
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    tag.setField(ArtworkFactory.createArtworkFromFile(tmp));
                    if (tmp.delete())
                        Log.d("tagger", "temp has been deleted.");
                    else
                        Log.d("tagger", "temp could not be deleted.");
                } catch (IOException | FieldDataInvalidException e) {
                    e.printStackTrace();
                }
            }

            // The new tag replaces the old one, and the write persists it to the file.
            f.setTag(tag);
            AudioFileIO.write(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
