/*
 * Connects Glide's generated-module hook to the app's IGlideModule. The constructor creates the
 * module once and logs its discovery when Glide debug logging is on. After that, option, component
 * and manifest-parsing calls are forwarded to that module. The request manager factory is created
 * here, so Glide's request managers come out as ThumbnailFetcher.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import com.evnelia.sharer.util.IGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Each call goes to the single IGlideModule built in the constructor, so that module receives
 * every context, builder and registry passed here.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final IGlideModule glideModule;

    // Glide 4.10 finds this class by name and calls this constructor by reflection.
    public GeneratedAppGlideModuleImpl(Context context) {
        glideModule = new IGlideModule();
        // Log.isLoggable guards the message, so it is only written when the Glide tag is enabled
        // at DEBUG or a lower level.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.evnelia.sharer.util.IGlideModule");
        }
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        glideModule.applyOptions(context, builder);
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Always an empty set, so no classes are reported.
        return Collections.emptySet();
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        glideModule.registerComponents(context, glide, registry);
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call; the factory holds no state, so repeated calls behave
        // alike.
        return new GeneratedRequestManagerFactory();
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return glideModule.isManifestParsingEnabled();
    }
}
