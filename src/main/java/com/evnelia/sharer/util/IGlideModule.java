/*
 * Glide's app-level configuration, found through the @GlideModule annotation: it turns off
 * manifest module scanning and swaps the loader Glide uses to turn a GlideUrl into an InputStream.
 */
package com.evnelia.sharer.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.evnelia.sharer.download.rx.MediaResolver;

import java.io.InputStream;

/**
 * The app's Glide module. GeneratedAppGlideModuleImpl hands every Glide call to it; images are
 * fetched with the app's own HTTP client.
 */
@GlideModule
public final class IGlideModule extends AppGlideModule {

    /**
     * No library declares Glide modules in the manifest, so it is not scanned.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops Glide's default loaders for this pair, so every image URL goes through the
        // client from MediaResolver.createHttpClient, built again each time Glide registers its
        // components.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(MediaResolver.createHttpClient(false)));
    }
}
