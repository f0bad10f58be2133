// Stand-in for ExoPlayer 2 (2.4-era API): MediaSource, a type only; the stand-in player plays ExtractorMediaSource.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
