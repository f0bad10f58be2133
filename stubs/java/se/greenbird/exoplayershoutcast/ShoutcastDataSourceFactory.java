// Stand-in for se.greenbird.exoplayershoutcast: ShoutcastDataSourceFactory, making the
// ShoutcastDataSource that reads a Shoutcast/ICY stream through OkHttp.
package se.greenbird.exoplayershoutcast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class ShoutcastDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener metadataListener;

    /** The transfer listener may be null; the stand-in does not call it. */
    public ShoutcastDataSourceFactory(Call.Factory callFactory, String userAgent,
            TransferListener listener, ShoutcastMetadataListener metadataListener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.metadataListener = metadataListener;
    }

    @Override
    public DataSource createDataSource() {
        return new ShoutcastDataSource(callFactory, userAgent, metadataListener);
    }
}
