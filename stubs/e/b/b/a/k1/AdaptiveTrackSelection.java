// Stand-in for ExoPlayer 2's AdaptiveTrackSelection
// (com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection), only its Factory. This is a
// stand-in, not the library. The app's code never names this class, so it carries its real name.
package e.b.b.a.k1;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements j_2.b {
    }
}
