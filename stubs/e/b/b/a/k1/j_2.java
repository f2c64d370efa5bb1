// Stand-in for ExoPlayer 2's TrackSelection (com.google.android.exoplayer2.trackselection.TrackSelection)
// with its nested Definition (a) and Factory (b). This is a stand-in, not the library.
package e.b.b.a.k1;

import com.google.android.exoplayer2.source.TrackGroup;

public interface j_2 {

    /** TrackSelection.Definition: a group and the chosen track indexes in it. */
    final class a {
        public final TrackGroup group;
        public final int[] tracks;

        public a(TrackGroup group, int... tracks) {
            this.group = group;
            this.tracks = tracks;
        }
    }

    /** TrackSelection.Factory: makes selections out of definitions (the stand-in makes none). */
    interface b {
    }
}
