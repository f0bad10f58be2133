// Stand-in for ExoPlayer 2 (2.4-era API): ExoPlaybackException, the error handed to
// ExoPlayer.EventListener.onPlayerError. The stand-in player only raises source errors.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(IOException cause) {
        super(cause);
    }

    /** An error while opening or reading the source. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
