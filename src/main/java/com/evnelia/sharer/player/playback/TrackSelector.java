package com.evnelia.sharer.player.playback;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Assertions;

import e.b.b.a.d0;
import e.b.b.a.k1.d_2;

/**
 * Picks one track per call, preferring a format whose language equals preferredLanguage over the
 * e_2 ranking.
 */
public class TrackSelector extends d_2 {

    /**
     * While this is null, matchesPreferredLanguage is always false and only the ranking decides.
     */
    private String preferredLanguage;

    public TrackSelector(e.b.b.a.k1.j_2.b parameters) {
        super(parameters);
    }

    @Override
    protected Pair<e.b.b.a.k1.j_2.a, e_2> a(TrackGroupArray trackGroups, int[][] formatSupport, c_2 params, String param) {
        int selectedTrackIndex = -1;
        TrackGroup selectedTrackGroup = null;
        e_2 selectedTrackInfo = null;
        for (int groupId = 0; groupId < trackGroups.length; groupId++) {
            TrackGroup trackGroup = trackGroups.get(groupId);
            int[] trackSupport = formatSupport[groupId];
            for (int trackId = 0; trackId < trackGroup.length; trackId++) {
                // Tracks that fail a(support, params.z) are never considered.
                if (a(trackSupport[trackId], params.z)) {
                    d0 format = trackGroup.getFormat(trackId);
                    e_2 trackInfo = new e_2(format,
                            params, trackSupport[trackId], param);
                    if (matchesPreferredLanguage(format, preferredLanguage)) {
                        selectedTrackGroup = trackGroup;
                        selectedTrackIndex = trackId;
                        selectedTrackInfo = trackInfo;
                        // This break leaves only the inner loop. Later groups are still scanned,
                        // and a higher-ranked track there can replace the language match.
                        break;
                    } else if (trackInfo.b && (selectedTrackInfo == null
                            || trackInfo.compareTo(selectedTrackInfo) > 0)) {
                        selectedTrackGroup = trackGroup;
                        selectedTrackIndex = trackId;
                        selectedTrackInfo = trackInfo;
                    }
                }
            }
        }

        // No track selected.
        if (selectedTrackGroup == null) {
            // Returns null when no track passes the support check and ranking.
            return null;
        }
        e.b.b.a.k1.j_2.a definition = new e.b.b.a.k1.j_2.a(selectedTrackGroup, selectedTrackIndex);
        Assertions.checkNotNull(selectedTrackInfo);
        return Pair.create(definition, selectedTrackInfo);
    }

    private static boolean matchesPreferredLanguage(d0 format, String language) {
        return language != null && TextUtils.equals(language, format.B);
    }

}
