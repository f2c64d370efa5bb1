// Stand-in for ExoPlayer 2's MediaPeriod (com.google.android.exoplayer2.source.MediaPeriod). This is
// a stand-in, not the library; the app uses it as a type only.
package com.google.android.exoplayer2.source;

/**
 * Declares none of ExoPlayer's period methods.
 */
public interface MediaPeriod {
}
