// Stand-in for se.greenbird.exoplayershoutcast: Metadata, one Shoutcast stream title with the
// station's icy-* headers. "Artist - Song" gives artist and song; a title without " - " is the
// show (artist and song null); a metadata block without StreamTitle gives all three null.
package se.greenbird.exoplayershoutcast;

public class Metadata {

    private final String artist;
    private final String song;
    private final String show;
    private final String bitrate;
    private final String genre;
    private final String channels;
    private final String station;
    private final String url;

    public Metadata(String artist, String song, String show, String bitrate, String genre,
            String channels, String station, String url) {
        this.artist = artist;
        this.song = song;
        this.show = show;
        this.bitrate = bitrate;
        this.genre = genre;
        this.channels = channels;
        this.station = station;
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getShow() {
        return show;
    }

    /** The icy-br header (kbit/s, e.g. "128"). */
    public String getBitrate() {
        return bitrate;
    }

    /** The icy-genre header. */
    public String getGenre() {
        return genre;
    }

    /** "channels=" of the ice-audio-info header, or null. */
    public String getChannels() {
        return channels;
    }

    /** The icy-name header. */
    public String getStation() {
        return station;
    }

    /** The icy-url header. */
    public String getUrl() {
        return url;
    }
}
