// Stand-in for ExoPlayer 2 (2.4-era API): TransferListener, a type only (nothing calls it in the stand-ins).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
