// Stand-in for ExoPlayer 2 (2.4-era API): BandwidthMeter, a type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
