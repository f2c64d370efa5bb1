// Stand-in for ExoPlayer 2's Format (com.google.android.exoplayer2.Format). This is a stand-in, not
// the library: it keeps only the track language, the one field the app reads (B = language).
package e.b.b.a;

public final class d0 {

    /** language */
    public final String B;

    public d0(String language) {
        this.B = language;
    }
}
