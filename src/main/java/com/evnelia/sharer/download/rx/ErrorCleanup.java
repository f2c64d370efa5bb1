package com.evnelia.sharer.download.rx;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.player.queue.AudioLoader;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ErrorCleanup implements Function {
    private final AtomicBoolean flag;
    private final AudioLoader.ProgressReporter reporter;
    private final MediaInfo mediaInfo;

    public ErrorCleanup(AtomicBoolean atomicBoolean, AudioLoader.ProgressReporter progressReporter, MediaInfo mediaInfo) {
        this.flag = atomicBoolean;
        this.reporter = progressReporter;
        this.mediaInfo = mediaInfo;
    }

    /**
     * obj must be a Throwable. It goes with the captured flag, reporter and media info to
     * onResolveError; the captured media info is always returned.
     */
    @Override
    public final Object apply(Object obj) {
        MediaResolver.onResolveError(this.flag, this.reporter, this.mediaInfo, (Throwable) obj);
        return this.mediaInfo;
    }
}
