/*
 * A one-shot Flowable that runs a single web extractor. On subscription it creates a
 * DownloadWebView, gives it a DownloadListener, and loads the extractor for the media label. The
 * listener later emits the MediaInfo and completes. The final fields are the state that
 * DownloadListener reads and changes, including the shared mediaInfo that streams are appended to.
 * startWebExtraction subscribes it on the main thread.
 */
package com.evnelia.sharer.download.rx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnelia.sharer.media.ExtractorConfig;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.queue.AudioLoader;
import com.evnelia.sharer.util.DownloadWebView;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

class WebDownloadObservable extends Flowable<MediaInfo> {

    final AudioLoader.ProgressReporter reporter;
    final Context context;
    final StreamType type;
    final ExtractorConfig extractor;
    final MediaInfo mediaInfo;

    WebDownloadObservable(final Context c,
                          final AudioLoader.ProgressReporter reporter,
                          final StreamType streamType,
                          final ExtractorConfig _webExtractor,
                          final MediaInfo currentInfo) {
        this.context = c;
        this.reporter = reporter;
        this.type = streamType;
        this.extractor = _webExtractor;
        this.mediaInfo = currentInfo;
    }

    @Override
    protected void subscribeActual(Subscriber<? super MediaInfo> s) {
        // A new view is made for every subscription. It is torn down by the listener when the page
        // ends or by cancel.
        DownloadWebView currentWebView = new DownloadWebView(context);
        // The one item comes from the web view's callback; cancelling stops the page.
        s.onSubscribe(new Subscription() {
            @Override
            public void request(long n) {
            }

            @Override
            public void cancel() {
                // cancel may arrive on any thread, so destruction is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(currentWebView::destroy);
            }
        });
        DownloadListener _listener = new DownloadListener(this, s);
        currentWebView.setCallback(_listener);

        // Code 0 is reported before loading starts.
        reporter.report(0, 0);

        try {
            currentWebView.load(extractor, mediaInfo.getLabel());
        } catch (Exception e) {
            e.printStackTrace();
            // A load failure reaches the subscriber as onError, which in resolve leads to
            // onResolveError and ends the whole extractor loop.
            s.onError(e);
        }
    }
}
