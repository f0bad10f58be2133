// Stand-in for ExoPlayer 2 (2.4-era API): TrackSelectionArray, a type only (the stand-in never reports tracks).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {}
}
