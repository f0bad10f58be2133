// Stand-in for ExoPlayer 2 (2.4-era API): DefaultBandwidthMeter, constructed by the caller and not used.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
