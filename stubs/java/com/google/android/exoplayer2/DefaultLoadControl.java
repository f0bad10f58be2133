// Stand-in for ExoPlayer 2 (2.4-era API): DefaultLoadControl, constructed by the caller and not used.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
