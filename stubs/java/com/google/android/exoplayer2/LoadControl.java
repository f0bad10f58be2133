// Stand-in for ExoPlayer 2 (2.4-era API): LoadControl, a type only.
package com.google.android.exoplayer2;

public interface LoadControl {
}
