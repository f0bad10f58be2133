// Stand-in for ExoPlayer 2 (2.4-era API): TrackGroupArray, a type only (the stand-in never reports tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {}
}
