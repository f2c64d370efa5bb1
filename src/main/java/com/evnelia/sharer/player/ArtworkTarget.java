/*
 * A Glide CustomTarget tied to a PlayerActivity. When the bitmap is ready, it is set on both the
 * album art view and the background view. When Glide clears the load, both views go back to the
 * placeholder drawable.
 */
package com.evnelia.sharer.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a track's artwork as the player's album art and background image.
 */
public class ArtworkTarget extends CustomTarget<Bitmap> {

    private final PlayerActivity activity;

    public ArtworkTarget(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // The activity's views are read at callback time, so they must exist while the load is
        // active.
        activity.albumArt.setImageBitmap(bitmap);
        activity.backgroundImage.setImageBitmap(bitmap);
    }

    /** The bitmap goes back to Glide, so the views must stop showing it. */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        activity.albumArt.setImageDrawable(placeholder);
        activity.backgroundImage.setImageDrawable(placeholder);
    }
}
