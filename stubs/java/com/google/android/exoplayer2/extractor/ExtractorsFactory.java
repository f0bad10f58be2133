// Stand-in for ExoPlayer 2 (2.4-era API): ExtractorsFactory, a type only.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
