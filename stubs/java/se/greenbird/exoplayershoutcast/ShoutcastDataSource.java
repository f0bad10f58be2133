// Stand-in for se.greenbird.exoplayershoutcast: ShoutcastDataSource, a DataSource over OkHttp
// that asks for ICY metadata ("Icy-MetaData: 1"), takes the station's icy-* headers, removes
// the metadata blocks from the audio (after every icy-metaint audio bytes: one length byte,
// times 16 bytes of text) and hands each changed StreamTitle to the metadata listener.
// Without an icy-metaint header the body is plain audio.
package se.greenbird.exoplayershoutcast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

final class ShoutcastDataSource implements DataSource {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener metadataListener;

    private volatile Call call;
    private volatile Response response;
    private volatile boolean closed;
    private InputStream input;
    private int metaInterval;
    private int audioLeft;
    private String bitrate, genre, channels, station, url;
    private boolean titleSeen;
    private String lastTitle;

    ShoutcastDataSource(Call.Factory callFactory, String userAgent,
            ShoutcastMetadataListener metadataListener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.metadataListener = metadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // dataSpec.position and dataSpec.length are not sent here, so each open reads from the
        // stream's first byte, although the DataSource contract has open start at
        // dataSpec.position.
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString())
                    .header("Icy-MetaData", "1");
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot open " + dataSpec.uri, e);
        }
        call = callFactory.newCall(request);
        if (closed) {
            call.cancel();
        }
        Response opened = call.execute();
        response = opened;
        if (!opened.isSuccessful()) {
            close();
            throw new IOException("Response code " + opened.code() + " for " + dataSpec.uri);
        }
        bitrate = opened.header("icy-br");
        genre = opened.header("icy-genre");
        station = opened.header("icy-name");
        url = opened.header("icy-url");
        channels = audioInfo(opened.header("ice-audio-info"), "channels");
        metaInterval = parseInt(opened.header("icy-metaint"));
        audioLeft = metaInterval;
        input = opened.body().byteStream();
        return metaInterval > 0 ? C.LENGTH_UNSET : opened.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (input == null) {
            throw new IOException("Not open");
        }
        if (readLength == 0) {
            return 0;
        }
        if (metaInterval > 0 && audioLeft == 0) {
            if (!readMetadataBlock()) {
                return C.RESULT_END_OF_INPUT;
            }
            audioLeft = metaInterval;
        }
        int length = metaInterval > 0 ? Math.min(readLength, audioLeft) : readLength;
        int read = input.read(buffer, offset, length);
        if (read < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        if (metaInterval > 0) {
            audioLeft -= read;
        }
        return read;
    }

    /** May be called from another thread to end a blocked read (the call is cancelled). */
    @Override
    public void close() throws IOException {
        closed = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        Response r = response;
        response = null;
        if (r != null) {
            r.close();
        }
    }

    /** Reads one metadata block; false at the end of the stream. */
    private boolean readMetadataBlock() throws IOException {
        int lengthByte = input.read();
        if (lengthByte < 0) {
            return false;
        }
        int length = lengthByte * 16;
        if (length == 0) {
            return true;
        }
        byte[] block = new byte[length];
        int done = 0;
        while (done < length) {
            int read = input.read(block, done, length - done);
            if (read < 0) {
                return false;
            }
            done += read;
        }
        String text = new String(block, UTF_8);
        int nul = text.indexOf('\0');
        if (nul >= 0) {
            text = text.substring(0, nul);
        }
        onTitle(streamTitle(text));
        return true;
    }

    /** Tells the listener of a title that differs from the last one. */
    private void onTitle(String title) {
        if (titleSeen && (title == null ? lastTitle == null : title.equals(lastTitle))) {
            return;
        }
        titleSeen = true;
        lastTitle = title;
        String artist = null;
        String song = null;
        String show = null;
        if (title != null) {
            int split = title.indexOf(" - ");
            if (split >= 0) {
                artist = title.substring(0, split);
                song = title.substring(split + 3);
            } else {
                show = title;
            }
        }
        if (metadataListener != null) {
            metadataListener.onMetadataReceived(
                    new Metadata(artist, song, show, bitrate, genre, channels, station, url));
        }
    }

    /** The value of StreamTitle='...'; in a metadata block, or null when it has none. */
    static String streamTitle(String text) {
        String key = "StreamTitle='";
        int start = text.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = text.indexOf("';", start);
        if (end < 0) {
            end = text.lastIndexOf('\'');
        }
        if (end < start) {
            end = text.length();
        }
        return text.substring(start, end).trim();
    }

    /** A "key=value" of a header like "channels=2;samplerate=44100;bitrate=128". */
    private static String audioInfo(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
