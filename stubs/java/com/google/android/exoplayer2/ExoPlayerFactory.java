// Stand-in for ExoPlayer 2 (2.4-era API): ExoPlayerFactory, the one factory method the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    /** Must be called on a thread with a Looper, or listeners are called on the main looper. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
