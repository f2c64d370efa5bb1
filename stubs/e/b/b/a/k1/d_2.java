// Stand-in for ExoPlayer 2.10's DefaultTrackSelector
// (com.google.android.exoplayer2.trackselection.DefaultTrackSelector) with its Parameters (c_2) and
// TextTrackScore (e_2). This is a stand-in, not the library. Member names are the ones the app's
// TrackSelector uses: a(TrackGroupArray, int[][], c_2, String) selectTextTrack, a(int, boolean) isSupported,
// c_2.z exceedRendererCapabilitiesIfNecessary, e_2.b isWithinConstraints.
package e.b.b.a.k1;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import e.b.b.a.d0;

public class d_2 {

    /** RendererCapabilities.FORMAT_HANDLED and FORMAT_EXCEEDS_CAPABILITIES. */
    private static final int FORMAT_HANDLED = 4;
    private static final int FORMAT_EXCEEDS_CAPABILITIES = 3;
    private static final int FORMAT_SUPPORT_MASK = 7;

    /** DefaultTrackSelector.Parameters */
    public static class c_2 {
        /** exceedRendererCapabilitiesIfNecessary */
        public boolean z = true;
    }

    /** DefaultTrackSelector.TextTrackScore: a text track matching the audio language ranks higher. */
    protected static final class e_2 implements Comparable<e_2> {
        /** isWithinConstraints */
        public final boolean b;
        private final int languageScore;

        public e_2(d0 format, c_2 parameters, int formatSupport, String selectedAudioLanguage) {
            b = a(formatSupport, false);
            languageScore = selectedAudioLanguage != null && TextUtils.equals(selectedAudioLanguage, format.B) ? 1 : 0;
        }

        @Override
        public int compareTo(e_2 other) {
            if (b != other.b)
                return b ? 1 : -1;
            return Integer.compare(languageScore, other.languageScore);
        }
    }

    private final j_2.b trackSelectionFactory;
    private final c_2 parameters = new c_2();

    public d_2(j_2.b trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }

    public c_2 getParameters() {
        return parameters;
    }

    /** isSupported */
    protected static boolean a(int formatSupport, boolean allowExceedsCapabilities) {
        int support = formatSupport & FORMAT_SUPPORT_MASK;
        return support == FORMAT_HANDLED || (allowExceedsCapabilities && support == FORMAT_EXCEEDS_CAPABILITIES);
    }

    /** selectTextTrack: the best-ranked supported text track, or null when there is none. */
    protected Pair<j_2.a, e_2> a(TrackGroupArray groups, int[][] formatSupport, c_2 params, String selectedAudioLanguage) {
        TrackGroup selectedGroup = null;
        int selectedTrack = -1;
        e_2 selectedScore = null;
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (a(formatSupport[groupIndex][trackIndex], params.z)) {
                    e_2 score = new e_2(group.getFormat(trackIndex), params, formatSupport[groupIndex][trackIndex], selectedAudioLanguage);
                    if (score.b && (selectedScore == null || score.compareTo(selectedScore) > 0)) {
                        selectedGroup = group;
                        selectedTrack = trackIndex;
                        selectedScore = score;
                    }
                }
            }
        }
        return selectedGroup == null ? null : Pair.create(new j_2.a(selectedGroup, selectedTrack), selectedScore);
    }
}
