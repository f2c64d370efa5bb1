// Stand-in for ExoPlayer 2's Util (com.google.android.exoplayer2.util.Util). This is a stand-in, not
// the library; it keeps constrainValue only.
package com.google.android.exoplayer2.util;

public final class Util {

    private Util() {
    }

    /** The value limited to [min, max]. */
    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
