// Stand-in for ExoPlayer 2.10's DefaultTrackSelector
// (com.google.android.exoplayer2.trackselection.DefaultTrackSelector) with its Parameters and
// TextTrackScore. This is a stand-in, not the library; it keeps what the app's TrackSelector uses.
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector {

    /** RendererCapabilities.FORMAT_HANDLED and FORMAT_EXCEEDS_CAPABILITIES. */
    private static final int FORMAT_HANDLED = 4;
    private static final int FORMAT_EXCEEDS_CAPABILITIES = 3;
    private static final int FORMAT_SUPPORT_MASK = 7;

    public static class Parameters {
        public boolean exceedRendererCapabilitiesIfNecessary = true;
    }

    /** A text track matching the audio language ranks higher. */
    protected static final class TextTrackScore implements Comparable<TextTrackScore> {
        public final boolean isWithinConstraints;
        private final int languageScore;

        public TextTrackScore(Format format, Parameters parameters, int formatSupport, String selectedAudioLanguage) {
            // Here any handled track counts as within constraints, while ExoPlayer's score bases
            // this on the preferred language and the default and forced flags, and ranks by them
            // too.
            isWithinConstraints = isSupported(formatSupport, false);
            // Only an exact language match scores, while ExoPlayer also gives credit to partial
            // matches.
            languageScore = selectedAudioLanguage != null && TextUtils.equals(selectedAudioLanguage, format.language) ? 1 : 0;
        }

        @Override
        public int compareTo(TextTrackScore other) {
            if (isWithinConstraints != other.isWithinConstraints)
                return isWithinConstraints ? 1 : -1;
            return Integer.compare(languageScore, other.languageScore);
        }
    }

    private final TrackSelection.Factory trackSelectionFactory;
    private final Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    protected static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        int support = formatSupport & FORMAT_SUPPORT_MASK;
        return support == FORMAT_HANDLED || (allowExceedsCapabilities && support == FORMAT_EXCEEDS_CAPABILITIES);
    }

    /** The best-ranked supported text track, or null when there is none. */
    protected Pair<TrackSelection.Definition, TextTrackScore> selectTextTrack(TrackGroupArray groups,
            int[][] formatSupport, Parameters params, String selectedAudioLanguage) {
        TrackGroup selectedGroup = null;
        int selectedTrack = -1;
        TextTrackScore selectedScore = null;
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (isSupported(formatSupport[groupIndex][trackIndex], params.exceedRendererCapabilitiesIfNecessary)) {
                    TextTrackScore score = new TextTrackScore(group.getFormat(trackIndex), params,
                            formatSupport[groupIndex][trackIndex], selectedAudioLanguage);
                    if (score.isWithinConstraints && (selectedScore == null || score.compareTo(selectedScore) > 0)) {
                        selectedGroup = group;
                        selectedTrack = trackIndex;
                        selectedScore = score;
                    }
                }
            }
        }
        return selectedGroup == null ? null
                : Pair.create(new TrackSelection.Definition(selectedGroup, selectedTrack), selectedScore);
    }
}
