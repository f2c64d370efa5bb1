package com.evnelia.sharer.download.rx;

import com.evnelia.sharer.media.MediaInfo;
import com.evnelia.sharer.media.StreamType;

import f.a.w.e_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ResultHandler implements e_2 {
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
     * to handleResult, and obj itself is returned, not the captured one.
     */
    @Override
    public final Object apply(Object obj) {
        MediaInfo result = (MediaInfo) obj;
        MediaResolver.handleResult(this.counter, this.streamType, this.flag, this.mediaInfo, result);
        return result;
    }
}
