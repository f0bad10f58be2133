// Stand-in for ExoPlayer 2 (2.4-era API): TrackSelector, a type only.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
