// Stand-in for ExoPlayer 2 (2.4-era API): PlaybackParameters, a type only (the stand-in never changes them).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {}
}
