/*
 * Holds the data types for result rows and the one call that fetches a page of them. search wraps
 * ApiClient.ConfigRequest.search with RxJava schedulers. SearchResult is one page, and MediaItem
 * is a plain field bag whose setters let several sources fill the same fields.
 */
package com.evnelia.sharer.util;

import com.evnelia.sharer.api.ApiClient;
import com.evnelia.sharer.media.Result;
import com.evnelia.sharer.media.StreamType;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * The media item shown in result rows (from the server's JSON, from favourites and from the
 * phone's MediaStore), and the search that pages them in.
 */
public class MediaModels {

    /**
     * Runs a search on an io thread and delivers its page on the main thread. A non-null
     * nextPageUrl is fetched as it is; otherwise query, page and lang make the request.
     */
    public static Single<SearchResult> search(String query, int page, String lang, String nextPageUrl) {
        // subscribeOn moves the subscription onto the io scheduler, and observeOn brings success
        // or error back to the main thread, so subscribers may update views directly.
        return ApiClient.ConfigRequest.search(query, page, lang, nextPageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One page of search results. title, when present, shows as a message row above the items;
     * nextPage is the URL of the following page; error is set when the server could not search.
     */
    public static class SearchResult {
        public String error;
        public String nextPage;
        public String title;
        public ArrayList<MediaItem> items;
    }

    /**
     * The JSON keys are the field names. type says how the item plays (stream or local FILE);
     * streamType picks its row layout. For a MediaStore item both hold the same value, url is the
     * file path and localId the MediaStore row id.
     */
    public static class MediaItem implements Result {
        public String id;
        public String title;
        public String url;
        public String channel;
        public String description;
        public long fileSize;
        public boolean preferSound;
        public StreamType type;
        public StreamType streamType;
        public String details;
        public String duration;
        public String thumbnailUrl;
        public long localId;

        /**
         * setName and setTitle both write title, so whichever runs last wins.
         */
        public void setName(String name) {
            this.title = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Keeps type and streamType equal; assigning either field directly can make them differ.
         */
        public void setStreamType(StreamType streamType) {
            this.type = streamType;
            this.streamType = streamType;
        }

        /**
         * The image shows in the row (thumbnailUrl) and is the artwork handed on with the item
         * (description).
         */
        public void setImage(String image) {
            // The same string goes into two fields; changing one later does not change the other.
            this.thumbnailUrl = image;
            this.description = image;
        }

        public void setPath(String path) {
            this.url = path;
        }

        public void setArtist(String artist) {
            this.channel = artist;
        }

        /**
         * A numeric id goes to localId, not id, so the string id is left as it was.
         */
        public void setId(long id) {
            this.localId = id;
        }
    }
}
