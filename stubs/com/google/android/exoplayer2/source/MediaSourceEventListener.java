// Stand-in for ExoPlayer 2's MediaSourceEventListener
// (com.google.android.exoplayer2.source.MediaSourceEventListener). This is a stand-in, not the
// library; the app uses it as a type only.
package com.google.android.exoplayer2.source;

/**
 * Declares none of ExoPlayer's load callbacks.
 */
public interface MediaSourceEventListener {
}
