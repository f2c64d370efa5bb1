// Stand-in for ExoPlayer 2's Allocator (com.google.android.exoplayer2.upstream.Allocator). This is a
// stand-in, not the library; the app uses it as a type only.
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of ExoPlayer's allocation methods.
 */
public interface Allocator {
}
