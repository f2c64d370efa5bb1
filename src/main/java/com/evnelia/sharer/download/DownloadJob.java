/*
 * Runs one download: the task's media is resolved to stream info in the background, the first
 * audio or video stream URL is fetched over HTTP into the app's music or video folder, and the
 * task's status and progress fields are updated and pushed to the DownloadManager listener at each
 * stage. Work starts in the constructor, so a job is live as soon as it is built, and cancel
 * disposes the subscription and drops the job from the manager. Status values set here are -2 and
 * -1 on failure, 5 while fetching, 6 once written and 7 after the media scan.
 */
package com.evnelia.sharer.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evnelia.sharer.AppState;
import com.evnelia.sharer.download.rx.MediaResolver;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.util.Locale;

import org.jaudiotagger.TaggerUtils;

public class DownloadJob {

    /**
     * Subscription for the resolve-then-download chain, kept so cancel can dispose it.
     */
    private Disposable disposable ;

    private DownloadTask task;
    private DownloadManager manager ;

    private Activity activity ;

    public DownloadJob(Context context,
                       DownloadTask task,
                       DownloadManager manager,
                       Activity activity)
    {
        this.task = task;
        this.manager = manager ;
        this.activity = activity ;
        // Resolve reports its own status and progress, which are copied onto the task and
        // published before any file work starts.
        this.disposable = task.ringtone.resolve(context, (status, progress) -> {
            this.task.status = status ;
            this.task.progress = progress ;
            manager.notifyUpdate(this);
        }).flatMap((MediaInfo ringtone) -> {
            // AUDIO_STREAM takes the first audio stream and saves it as mp3, and every other
            // source type takes the first video stream as mp4; bytes are written as received and
            // only the extension differs.
            if ( task.ringtone.getSourceType() == StreamType.AUDIO_STREAM )
            {

                if ( ringtone.getAudioStreams().size() > 0 ) {
                    download(activity, ringtone.getAudioStreams().get(0).url, ringtone.getKey(), "mp3");
                }
                else
                {
                    // An empty stream list is reported as -2 without touching the disk.
                    this.task.status = -2 ;
                    manager.notifyUpdate(this);
                }
            }
            else
            {
                if ( ringtone.getVideoStreams().size() > 0 )
                {
                    download(activity, ringtone.getVideoStreams().get(0).url, ringtone.getKey(), "mp4");
                }
                else{
                    this.task.status = -2 ;
                    manager.notifyUpdate(this);
                }

            }
            return Single.just(1);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((data) ->
        {


        }, (err) -> {
            // Exceptions inside download's try block are caught there as -1, so this handler sees
            // failures of resolution or of the mapping step itself.
            this.task.status = -2 ;
            manager.notifyUpdate(this);
        });
    }

    public void cancel()
    {
        if ( disposable != null ) {
            if (!disposable.isDisposed())
                disposable.dispose();
        }
        // Disposing only stops the Rx chain; the job is then removed from the manager's list by
        // task id, with no listener callback here.
        manager.removeJob(task.getId());
    }

    public DownloadTask getTask() {
        return task;
    }

    public void stop() {
        cancel();
    }

    /**
     * Precondition: text is non-empty, else indexing chars.length - 1 throws; download checks the
     * length before each call.
     */
    public boolean endsWithLetter(String text) {
        final char[] chars = text.toCharArray();
        return Character.isLetter(chars[chars.length - 1]);
    }

    private void download(Activity activity, String url, String title, String extension) {

        // Trailing non-letters are trimmed one at a time, e.g. "Track 01!" loses '!', '1', '0' and
        // the space to become "Track"; a title with no letters ends empty and the file is named
        // ".mp3" or ".mp4".
        while ( title.length() > 0 && !endsWithLetter(title)) {
            title = title.substring(0, title.length() - 1);
        }
        // Slashes and backslashes are removed so the title stays a single file name inside the
        // chosen folder.
        title = title.replaceAll("/", "");
        title = title.replaceAll("\\\\", "");


        String name;
        if ( extension.equals("mp3")) {
            name = String.format(Locale.getDefault(), "%s.%s", title, "mp3");
        }
        else
        {
            name = String.format(Locale.getDefault(), "%s.%s", title, "mp4");
        }

        BufferedSink sink = null;
        Source source = null;

        try {

            task.status = 5 ;
            task.progress = 0 ;
            manager.notifyUpdate(this);

            ResponseBody response;
            File folder = null ;
            if (extension.equals("mp3")) {
                String musicDir = AppState.getInstance().musicDir;

                folder = new File(musicDir);
            }
            else {
                String musicDir = AppState.getInstance().videoDir;

                folder = new File(musicDir);
            }
            // An existing folder counts as ready; mkdirs is only tried when it is missing, and a
            // false result ends with status -1.
            boolean dirMade = true ;
            if (!folder.exists()) {
                dirMade = folder.mkdirs(); // this will create folder.
            }

            if ( dirMade ) {

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                OkHttpClient client = MediaResolver.createHttpClient(true);

                Log.d("XXXD", "executing request.");
                {
                    // execute blocks this thread until the response headers arrive.
                    Response httpResponse = client.newCall(request).execute();
                    // An HTTP error answer is a failed fetch, not a file.
                    response = httpResponse.isSuccessful() ? httpResponse.body() : null;
                    Log.d("XXXD", "request executed.");

                    if (response != null) {
                        source = response.source();

                        // contentLength is -1 when the server sends no length, which keeps
                        // progress at 0 for the whole loop.
                        long total_count = response.contentLength();
                        Log.d("XXXD","content length is => " + total_count);
                        boolean first = true ;
                        File ofile = new File(folder, name);
                        // The sink's own buffer is the read target, so each read lands in memory
                        // and emitCompleteSegments writes only full segments to the file, leaving
                        // a partial tail for later.
                        sink = Okio.buffer(Okio.sink(ofile));
                        Buffer sin = sink.buffer();
                        long total_read = 0;
                        long bytes_read = 0;
                        while ((bytes_read = source.read(sin, 8192)) != -1) {
                            sink.emitCompleteSegments();
                            total_read += bytes_read;

                            // Percentage of total_count read so far, e.g. 1,000,000 of 4,000,000
                            // bytes gives 25; 0 while the server sends no length (-1).
                            int progress = total_count > 0 ? (int) ((total_read * 100) / total_count) : 0;

                            // The first chunk always publishes; after that only a rise of at least
                            // one point does, e.g. for 4,000,000 bytes one point is 40,000 bytes,
                            // at least five reads of up to 8192 bytes, and with no length nothing
                            // more is published until completion.
                            if ( first ) {
                                first = false;

                                task.status = 5 ;
                                task.progress = progress ;
                                manager.notifyUpdate(this);

                                // This UI-thread hop only logs; the task update above is sent from
                                // the download thread.
                                activity.runOnUiThread(() -> {
                                    Log.d("XXXD", "download first progress");
                                    Log.d("XXXD", "download progress " + progress);
                                });

                            }
                            else {
                                int l = progress - task.progress ;

                                if ( l >= 1 ) {
                                    task.progress = progress ;
                                    manager.notifyUpdate(this);
                                    int finalProgress = progress;
                                    activity.runOnUiThread(() -> {
                                        Log.d("XXXD", "download progress " + finalProgress);
                                    });
                                }

                            }
                        }
                        // flush writes the remaining partial segment and must come before tagging
                        // and scanning so they read the complete file.
                        sink.flush();
                        task.status = 6 ;
                        task.progress = 100 ;
                        manager.notifyUpdate(this);

                        if (extension.equals("mp3")) {

                            // Only mp3 files are tagged, using the task's data.
                            TaggerUtils.tag(activity, ofile, task);

                        }


                        // Before KITKAT a mount broadcast asks for a rescan and the task finishes
                        // at once; from KITKAT on, status 7 and notifyFinished wait for the
                        // scanner's callback, so task.file stays null until then.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Uri uri = Uri.parse("file://" + ofile.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
                            activity.sendBroadcast(intent);
                            MediaResolver.logInfo("Media Scanner broadcast sent! " + ofile.getAbsolutePath());
                            task.status = 7 ;
                            task.progress = 100 ;
                            task.file = ofile ;
                            manager.notifyFinished(this);
                        } else {

                            // Scan Music Media
                            MediaScannerConnection.scanFile(activity, new String[]{ofile.getAbsolutePath()}, null,
                                    (path, uri) -> {
                                        // Once Scan Completed
                                        MediaResolver.logInfo("Media Scanner Completed! " + path);
                                        task.status = 7 ;
                                        task.progress = 100 ;
                                        task.file = ofile ;
                                        manager.notifyFinished(this);

                                    });
                        }


                    } else {
                        // A non-2xx reply also lands here, since the body was set to null for it.
                        MediaResolver.logError("body is null");
                        task.status = -1 ;
                        task.progress = 0 ;
                        manager.notifyUpdate(this);
                    }
                }
            }
            else {
                MediaResolver.logError("could not created directory");
                task.status = -1 ;
                task.progress = 0 ;
                manager.notifyUpdate(this);

            }
        }
        catch(Exception e)
        {
            // Any failure in fetch, write or tagging sets status -1 with progress 0; a partly
            // written file is left in place.
            e.printStackTrace();
            Log.d("XXXD","exception => " + e.getLocalizedMessage());
            task.status = -1 ;
            task.progress = 0 ;
            manager.notifyUpdate(this);
        }
        finally
        {
            // Both are closed on every path, including the exits where neither was opened;
            // closeQuietly skips null and swallows close errors.
            Util.closeQuietly(sink);
            Util.closeQuietly(source);
        }

    }
}
