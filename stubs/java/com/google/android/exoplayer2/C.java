// Stand-in for ExoPlayer 2 (2.4-era API): C (only the constants the stand-in uses).
package com.google.android.exoplayer2;

public final class C {
    /** A duration or time that is not known (a live stream has no duration). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** A length that is not known. */
    public static final int LENGTH_UNSET = -1;
    /** Returned by DataSource.read at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {}
}
