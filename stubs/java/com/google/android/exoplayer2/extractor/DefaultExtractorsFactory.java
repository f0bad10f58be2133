// Stand-in for ExoPlayer 2 (2.4-era API): DefaultExtractorsFactory (the stand-in player does not parse the audio).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
