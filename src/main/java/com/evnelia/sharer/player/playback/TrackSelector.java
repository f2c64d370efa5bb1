/*
 * Replaces DefaultTrackSelector's text-track choice with a scan over every supported track in
 * every group. A track whose language equals preferredLanguage is taken regardless of
 * isWithinConstraints. Otherwise the highest TextTrackScore within constraints wins. The chosen
 * group, index and score are returned together.
 */
package com.evnelia.sharer.player.playback;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.Assertions;

/**
 * Picks one track per call, preferring a format whose language equals preferredLanguage over the
 * TextTrackScore ranking.
 */
public class TrackSelector extends DefaultTrackSelector {

    /**
     * Null disables the language match, leaving only the score ranking.
     */
    private String preferredLanguage;

    public TrackSelector(TrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    @Override
    protected Pair<TrackSelection.Definition, TextTrackScore> selectTextTrack(TrackGroupArray trackGroups,
            int[][] formatSupport, Parameters params, String selectedAudioLanguage) {
        int selectedTrackIndex = -1;
        TrackGroup selectedTrackGroup = null;
        TextTrackScore selectedTrackInfo = null;
        // formatSupport is indexed in parallel with trackGroups: row groupId holds the support
        // flags for each track of that group.
        for (int groupId = 0; groupId < trackGroups.length; groupId++) {
            TrackGroup trackGroup = trackGroups.get(groupId);
            int[] trackSupport = formatSupport[groupId];
            for (int trackId = 0; trackId < trackGroup.length; trackId++) {
                // Tracks that fail isSupported(support, params.exceedRendererCapabilitiesIfNecessary)
                // are never considered.
                if (isSupported(trackSupport[trackId], params.exceedRendererCapabilitiesIfNecessary)) {
                    Format format = trackGroup.getFormat(trackId);
                    TextTrackScore trackInfo = new TextTrackScore(format,
                            params, trackSupport[trackId], selectedAudioLanguage);
                    if (matchesPreferredLanguage(format, preferredLanguage)) {
                        selectedTrackGroup = trackGroup;
                        selectedTrackIndex = trackId;
                        selectedTrackInfo = trackInfo;
                        // This break leaves only the current group, and later groups are still
                        // scanned. A later preferred match, or a higher-scoring track within
                        // constraints, replaces this choice.
                        break;
                    } else if (trackInfo.isWithinConstraints && (selectedTrackInfo == null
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
            // Null when no supported track matched the language or lay within constraints, e.g.
            // when trackGroups is empty.
            return null;
        }
        TrackSelection.Definition definition = new TrackSelection.Definition(selectedTrackGroup, selectedTrackIndex);
        // This holds because selectedTrackInfo is assigned together with selectedTrackGroup in
        // both branches.
        Assertions.checkNotNull(selectedTrackInfo);
        return Pair.create(definition, selectedTrackInfo);
    }

    private static boolean matchesPreferredLanguage(Format format, String language) {
        // TextUtils.equals is null-safe, so a format without a language never matches.
        return language != null && TextUtils.equals(language, format.language);
    }

}
