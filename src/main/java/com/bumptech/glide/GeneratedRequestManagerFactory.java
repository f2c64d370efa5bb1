/*
 * Supplies RequestManagerRetriever with request managers of the app's ThumbnailFetcher type, so
 * the retriever hands out that subclass.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.evnelia.sharer.util.ThumbnailFetcher;

/**
 * Each call builds a new ThumbnailFetcher from the four arguments, in the same order.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @Override
    public RequestManager build(Glide glide,
                                 Lifecycle lifecycle,
                                 RequestManagerTreeNode treeNode,
                                 Context context) {
        // Nothing is cached here, so each call yields a distinct manager.
        return new ThumbnailFetcher(glide, lifecycle, treeNode, context);
    }
}
