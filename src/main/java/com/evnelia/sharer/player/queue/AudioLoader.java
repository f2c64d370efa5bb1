/*
 * Holds one RxJava Disposable for its load. load does nothing while that load is live, cancel
 * disposes it, and both result paths null it before calling back, so the callback can start a new
 * load. Status and progress are volatile because the recorder writes them on whatever thread
 * resolve reports from, while the main thread reads them. They and the Disposable are transient,
 * so a deserialized item starts at status 0 with no load.
 */
package com.evnelia.sharer.player.queue;

import android.content.Context;

import com.evnelia.sharer.media.AudioStream;
import com.evnelia.sharer.media.MediaInfo;

import java.io.Serializable;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A play queue item: one MediaInfo and the loading of its stream. Loading is the same resolve the
 * downloads use (MediaInfo.resolve); the last status and progress it reported are kept, so the
 * player can show them again when the item becomes current or a screen attaches.
 */
public class AudioLoader implements Serializable {

    /**
     * Receives the resolve/download status codes: -2 no stream, -1 load error, 0 wait, 1 queued,
     * 2 downloading or preparing, 3 converting, 4 done.
     */
    public interface ProgressReporter {
        void report(int status, int progress);
    }

    /** Told on the main thread when loading ends. */
    public interface LoadCallback {
        void onLoaded(AudioLoader item);

        void onFailed(AudioLoader item, Throwable error);
    }

    private final MediaInfo info;
    private transient volatile int status = 0;
    private transient volatile int progress = 0;
    private transient Disposable loading;

    public AudioLoader(MediaInfo info) {
        this.info = info;
    }

    public MediaInfo getMediaInfo() {
        return info;
    }

    public String getTitle() {
        return info.getKey();
    }

    public String getArtist() {
        return info.getThumbnail();
    }

    /**
     * Length in seconds, as the resolved audio stream gives it; 0 while no stream is known.
     */
    public long getDuration() {
        List<AudioStream> streams = info.getAudioStreams();
        return streams.isEmpty() ? 0 : streams.get(0).getDuration();
    }

    /**
     * The item's image (artwork) url; "" when it has none.
     */
    public String getUrl() {
        return info.getDescription() == null ? "" : info.getDescription();
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A Disposable that has been disposed counts as not loading.
     */
    public boolean isLoading() {
        return loading != null && !loading.isDisposed();
    }

    /**
     * Resolves the item's stream in the background. Each status goes to the reporter (from any
     * thread); the callback runs on the main thread. Does nothing while a load is running.
     */
    public void load(Context context, ProgressReporter reporter, LoadCallback callback) {
        if (isLoading())
            return;
        // Stores the status before passing it on, so getStatus agrees with what the screen was
        // last sent.
        ProgressReporter recorder = (newStatus, newProgress) -> {
            status = newStatus;
            progress = newProgress;
            reporter.report(newStatus, newProgress);
        };
        // The resolve runs on the io scheduler, and its result or error arrives on the main
        // thread.
        loading = info.resolve(context, recorder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resolved -> {
                    // loading is nulled before the callback, so the callback can call load again.
                    loading = null;
                    callback.onLoaded(this);
                }, error -> {
                    loading = null;
                    callback.onFailed(this, error);
                });
    }

    /**
     * Records a status the player decided itself (a stream that can't be played, or one that is
     * ready without the resolver reporting it).
     */
    public void setStatus(int status, int progress) {
        // The reporter is not told of this change; callers update the screen themselves.
        this.status = status;
        this.progress = progress;
    }

    public void cancel() {
        if (loading != null) {
            // Once disposed, neither onLoaded nor onFailed is called for this load.
            loading.dispose();
            loading = null;
        }
    }
}
