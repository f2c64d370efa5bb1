package e.a.a;

import android.content.Context;

import com.evnelia.sharer.util.ThumbnailFetcher;

/**
 * Each call builds a new ThumbnailFetcher from the four arguments, in the same order.
 */
final class c_2 implements e.a.a.p.l.b {

    @Override
    public l a(e_2 arrayPool,
                                 e.a.a.p.h_2 requestOptions,
                                 e.a.a.p.m modelLoader,
                                 Context context) {
        return new ThumbnailFetcher(arrayPool, requestOptions, modelLoader, context);
    }
}
