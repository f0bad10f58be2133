// Stand-in for ExoPlayer 2 (2.4-era API): Timeline, a type only (the stand-in never reports one).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
