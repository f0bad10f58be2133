// Stand-in for ExoPlayer 2 (2.4-era API): DataSource and DataSource.Factory, the reading side
// the stand-in player uses and exoplayershoutcast implements.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source; returns its length in bytes, or C.LENGTH_UNSET when not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads at least one byte (blocking), or returns C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
