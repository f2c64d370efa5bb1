/*
 * Media entry whose resolve step yields this same object with its stream lists filled. resolve
 * chooses by sourceType: FILE returns at once, AUDIO_STREAM fills the audio list, and every other
 * type takes the video path through MediaResolver. A non-empty stream list acts as the stored
 * result, so later resolve calls return at once and report (4, 100).
 */
package com.evnelia.sharer.media;

import android.content.Context;

import com.evnelia.sharer.download.rx.MediaResolver;
import com.evnelia.sharer.player.queue.AudioLoader;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * The id becomes the label and the title becomes the key; the stream lists start empty.
 */
public class MediaInfo extends BaseMedia {

    private boolean preferSound = false;
    private String description = "";
    private String thumbnail = "";
    /**
     * Stays -1 until setFileSize is called.
     */
    private long fileSize = -1;
    private long position = 0;
    private String localId;

    private StreamType sourceType;

    /**
     * getters hand out these same list objects, so anything callers add is what resolve later
     * finds and treats as already resolved.
     */
    private List<VideoStream> videoStreams = new ArrayList<>();
    private List<AudioStream> audioStreams = new ArrayList<>();

    public MediaInfo(StreamType sourceType, final String id, final String title) {
        super(id, title);
        this.sourceType = sourceType;
    }

    public MediaInfo setPreferSound(boolean preferSound) {
        this.preferSound = preferSound;
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getPosition() {
        return position;
    }

    public StreamType getSourceType() {
        return sourceType;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public void setSourceType(StreamType sourceType) {
        this.sourceType = sourceType;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public MediaInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /**
     * The reporter gets (4, 100) on each early return and (0, 0) just before each MediaResolver
     * call.
     */
    public Single<MediaInfo> resolve(Context context, AudioLoader.ProgressReporter reporter) {

        // FILE needs no stream lookup and returns without checking the lists.
        if (sourceType == StreamType.FILE) {
            reporter.report(4, 100);
            return Single.just(this);
        }

        if (sourceType == StreamType.AUDIO_STREAM) {
            if (getAudioStreams().size() > 0) {
                reporter.report(4, 100);
                return Single.just(this);
            }

            // getKey() is the title passed to the constructor, so it fills the file name. This
            // branch reports no progress and, by filling the list, makes later calls take the
            // early return above.
            if (preferSound) {
                getAudioStreams().add(new AudioStream(String.format("https://backend.example/apiv2/common/sounds/%s.mp3", getKey()), MediaFormat.MP3, 250, null));
                return Single.just(this);
            }

            reporter.report(0, 0);
            return MediaResolver.resolve(context, this, StreamType.AUDIO_STREAM, reporter);
        } else {
            if (getVideoStreams().size() > 0) {
                reporter.report(4, 100);
                return Single.just(this);
            }

            reporter.report(0, 0);
            return MediaResolver.resolve(context, this, StreamType.VIDEO_STREAM, reporter);
        }
    }

}
