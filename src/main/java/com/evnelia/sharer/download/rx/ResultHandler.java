package com.evnelia.sharer.download.rx;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ResultHandler implements Function {
    private final AtomicInteger counter;
    private final StreamType streamType;
    private final AtomicBoolean flag;
    private final MediaInfo mediaInfo;

    public ResultHandler(AtomicInteger atomicInteger, StreamType streamType, AtomicBoolean atomicBoolean, MediaInfo mediaInfo) {
        this.counter = atomicInteger;
        this.streamType = streamType;
        this.flag = atomicBoolean;
        this.mediaInfo = mediaInfo;
    }

    /**
     * obj must be a MediaInfo. It goes with the counter, stream type, flag and captured media info
     * to onExtractorResult, and obj itself is returned, not the captured one.
     */
    @Override
    public final Object apply(Object obj) {
        MediaInfo result = (MediaInfo) obj;
        MediaResolver.onExtractorResult(this.counter, this.streamType, this.flag, this.mediaInfo, result);
        return result;
    }
}
