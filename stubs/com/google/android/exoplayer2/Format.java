// Stand-in for ExoPlayer 2's Format (com.google.android.exoplayer2.Format). This is a stand-in, not
// the library: it keeps only the track language, the one field the app reads.
package com.google.android.exoplayer2;

public final class Format {

    public final String language;

    public Format(String language) {
        this.language = language;
    }
}
