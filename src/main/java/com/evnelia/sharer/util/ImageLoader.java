/*
 * Static-only helper that returns Glide's request manager for a context, cast to ThumbnailFetcher;
 * the cast throws ClassCastException if Glide hands back a plain RequestManager.
 */
package com.evnelia.sharer.util;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads. Glide builds its request managers through the app's generated
 * factory, so every manager it returns is a ThumbnailFetcher.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * An Activity or Fragment host ties the loads to that host's lifecycle; any other context
     * uses the application's.
     */
    public static ThumbnailFetcher with(Context context) {
        return (ThumbnailFetcher) Glide.with(context);
    }
}
