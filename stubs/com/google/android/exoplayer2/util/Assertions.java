// Stand-in for ExoPlayer 2's Assertions (com.google.android.exoplayer2.util.Assertions). This is a
// stand-in, not the library; it keeps checkNotNull only.
package com.google.android.exoplayer2.util;

public final class Assertions {

    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
