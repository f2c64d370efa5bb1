// Stand-in for ExoPlayer 2's AdaptiveTrackSelection
// (com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection), only its Factory. This is a
// stand-in, not the library.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
