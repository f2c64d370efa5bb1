package com.evnelia.sharer.download.rx;

import android.content.Context;

import com.evnelia.sharer.media.ExtractorConfig;
import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;
import com.evnelia.sharer.player.audio.AudioLoader;
import com.evnelia.sharer.util.DownloadWebView;

import f.a.f_2;

import i.a.b;

class WebDownloadObservable extends f_2<MediaInfo> {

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
    protected void b(b<? super MediaInfo> s) {
        DownloadWebView currentWebView = new DownloadWebView(context);
        DownloadListener _listener = new DownloadListener(this, s);
        currentWebView.setCallback(_listener);

        reporter.report(0, 0);

        try {
            currentWebView.load(extractor, mediaInfo.getLabel());
        } catch (Exception e) {
            e.printStackTrace();
            //if crash while load webview, just ignore :)
        }
    }
}
