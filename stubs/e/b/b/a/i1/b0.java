// Stand-in for ExoPlayer 2's MediaPeriod (com.google.android.exoplayer2.source.MediaPeriod). This is
// a stand-in, not the library; the app uses it as a type only.
package e.b.b.a.i1;

public interface b0 {
}
