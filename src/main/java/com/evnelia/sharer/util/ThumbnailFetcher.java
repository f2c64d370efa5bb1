/*
 * A RequestManager subclass with no added members. Its constructor only forwards, and its four
 * parameters match what Glide's generated factory passes, so changing them breaks that factory.
 */
package com.evnelia.sharer.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager, built for Glide by GeneratedRequestManagerFactory and handed out by
 * ImageLoader.with. Its load(String) and asBitmap() builders carry thumbnail, placeholder, error,
 * override, into and submit.
 */
public class ThumbnailFetcher extends RequestManager {

    public ThumbnailFetcher(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                            Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
