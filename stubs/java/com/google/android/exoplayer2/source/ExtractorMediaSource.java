// Stand-in for ExoPlayer 2 (2.4-era API): ExtractorMediaSource, a media at a URI read through a
// DataSource from the given factory. The stand-in keeps the URI and the factory for the player.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    /** Listener of load errors; a type only (the app passes null). */
    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Stand-in only: the URI the player opens. */
    public Uri getUri() {
        return uri;
    }

    /** Stand-in only: the factory of the DataSource the player reads. */
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
