// Stand-in for ExoPlayer 2's TrackSelection (com.google.android.exoplayer2.trackselection.TrackSelection)
// with its nested Definition and Factory. This is a stand-in, not the library.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    /** A group and the chosen track indexes in it. */
    final class Definition {
        public final TrackGroup group;
        public final int[] tracks;

        public Definition(TrackGroup group, int... tracks) {
            this.group = group;
            this.tracks = tracks;
        }
    }

    /** Makes selections out of definitions (the stand-in makes none). */
    interface Factory {
    }
}
