// Stand-in for ExoPlayer 2 (2.4-era API): DefaultTrackSelector, constructed by the caller; selects nothing (no renderers).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
