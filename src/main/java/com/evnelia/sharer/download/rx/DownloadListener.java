/*
 * Turns the callbacks of one DownloadWebView into exactly one MediaInfo item and then completion
 * for the subscriber that WebDownloadObservable hands over. Everything it needs (reporter, stream
 * type, extractor, context and the MediaInfo) is read from that observable's fields. A stream it
 * adds therefore lands in the same MediaInfo object that MediaResolver.onExtractorResult inspects
 * next. Both finish and error end with onNext plus onComplete, never onError, so a failed page
 * shows up only as a stream list that did not grow.
 */
package com.evnelia.sharer.download.rx;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.media.AudioStream;
import com.evnelia.sharer.media.MediaFormat;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.media.VideoStream;
import com.evnelia.sharer.util.DownloadWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

class DownloadListener implements DownloadWebView.DownloadCallback {
    final WebDownloadObservable observable;
    final Subscriber subscriber;

    /**
     * Both references are held for the life of the web view; the subscriber is the one passed to
     * WebDownloadObservable.subscribeActual.
     */
    DownloadListener(WebDownloadObservable _observable, Subscriber emitter) {
        this.observable = _observable;
        this.subscriber = emitter;
    }

    @Override
    public void onProgress(final int progress, final DownloadWebView view) {
        Log.d("DownloadWebview", "PROGRESS => " + progress);
        // The page's progress value is passed through unchanged under code 3.
        observable.reporter.report(3, progress);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onFinish(final String url, final DownloadWebView view) {
        Log.d("DownloadWebview", "FINISH URL => " + url);
        // Code 4 with 100 is reported before the stream is built, so the reporter sees completion
        // even if a later step throws.
        observable.reporter.report(4, 100);

        if (observable.type == StreamType.AUDIO_STREAM) {
            try {
                // Fire-and-forget registration of the finished audio URL. The try only catches
                // exceptions thrown while the call is being built, and failures inside the
                // Completable go to printStackTrace. Either way the stream below is still added.
                ApiClient.getCacheService().registerDownload(observable.context.getPackageName(),
                        observable.extractor.type,
                        observable.mediaInfo.getLabel(),
                        observable.mediaInfo.getKey(),
                        observable.mediaInfo.getThumbnail(),
                        observable.mediaInfo.getDescription(),
                        url,
                        observable.mediaInfo.getFileSize()
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                }, Throwable::printStackTrace);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The final URL becomes an MP3 audio stream tagged with the extractor's type, so a
            // later reader can tell which extractor produced it.
            AudioStream _stream = new AudioStream(
                    url,
                    MediaFormat.MP3,
                    250,
                    observable.extractor.type
            );
            observable.mediaInfo.getAudioStreams().add(_stream);
        } else {
            VideoStream _stream = new VideoStream(
                    url,
                    MediaFormat.MPEG_4,
                    "800x600"
            );
            observable.mediaInfo.getVideoStreams().add(_stream);
        }

        // Destruction is posted to the view's own queue, so it runs after this callback has
        // returned rather than from inside it.
        view.post(view::destroy);
        // onNext must come before onComplete, because Single.fromPublisher in startWebExtraction
        // needs exactly one item.
        subscriber.onNext(observable.mediaInfo);
        subscriber.onComplete();
    }

    @Override
    public void onError(final String message, final DownloadWebView view) {
        Log.d("DownloadWebview", "ERROR =>" + message);

        // The unchanged mediaInfo is still emitted, so onExtractorResult sees no new stream and
        // moves on to the next extractor instead of ending the whole resolve with an error.
        observable.reporter.report(-2, 0);
        view.post(view::destroy);
        subscriber.onNext(observable.mediaInfo);
        subscriber.onComplete();
    }
}
