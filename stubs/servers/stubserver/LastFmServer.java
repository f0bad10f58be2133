// Stand-in for Last.fm's web API (https://ws.audioscrobbler.com/2.0/), method track.getInfo with
// format=json, which com.lanmetia.lastfm.LastFmCover asks for a track's album and cover, and for
// Last.fm's image server. Answers from /lastfm-tracks.json (stubs/data on the test class path root:
// [{"artist","title","album","image"}], artist and title matched case-insensitively) and serves
// the cover files at /covers/<file> from /covers/ there. Unknown track -> {"error":6,...};
// missing api_key -> {"error":10,...}. Loopback, ephemeral port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;

public class LastFmServer {
    private final JSONArray tracks = (JSONArray) JsonLite.resource("/lastfm-tracks.json");
    private HttpServer server;

    public LastFmServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = answer(JsonLite.form(exchange.getRequestURI().getRawQuery()));
                JsonLite.send(exchange, json.startsWith("{\"error\":10") ? 403 : 200,
                        "application/json; charset=utf-8", json.getBytes("UTF-8"));
            }
        });
        server.createContext("/covers/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/covers/".length());
                InputStream in = name.matches("[A-Za-z0-9._-]+\\.png")
                        ? LastFmServer.class.getResourceAsStream("/covers/" + name) : null;
                if (in == null) {
                    JsonLite.send(exchange, 404, "text/plain", "Not Found".getBytes("UTF-8"));
                } else {
                    JsonLite.send(exchange, 200, "image/png", JsonLite.readAll(in));
                }
            }
        });
        server.start();
        return this;
    }

    /** The value for the radio.lastfm.url property: http://127.0.0.1:PORT/2.0/ */
    public String url() {
        return base() + "/2.0/";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The answer is always JSON and needs both artist and track, whereas track.getInfo on Last.fm
     * also answers in XML without format=json and can find a track by mbid.
     */
    private String answer(Map<String, String> q) {
        String key = q.get("api_key");
        // Any non-empty key passes here, while Last.fm also answers error 10 for a key it does not
        // recognise.
        if (key == null || key.trim().isEmpty()) {
            return "{\"error\":10,\"message\":\"Invalid API key - You must be granted a valid key by last.fm\",\"links\":[]}";
        }
        if (!"track.getinfo".equalsIgnoreCase(q.get("method"))) {
            return "{\"error\":3,\"message\":\"Invalid Method - No method with that name in this package\",\"links\":[]}";
        }
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject t = tracks.optJSONObject(i);
            String artist = t.optString("artist");
            String title = t.optString("title");
            if (artist.equalsIgnoreCase(trim(q.get("artist"))) && title.equalsIgnoreCase(trim(q.get("track")))) {
                String image = JSONObject.quote(base() + "/covers/" + t.optString("image"));
                StringBuilder images = new StringBuilder();
                for (String size : new String[] {"small", "medium", "large", "extralarge"}) {
                    images.append(images.length() == 0 ? "" : ",")
                            .append("{\"#text\":").append(image).append(",\"size\":\"").append(size).append("\"}");
                }
                // Last.fm's track object also holds fields such as url, duration, listeners and
                // playcount, which this answer leaves out.
                return "{\"track\":{\"name\":" + JSONObject.quote(title)
                        + ",\"artist\":{\"name\":" + JSONObject.quote(artist) + "}"
                        + ",\"album\":{\"artist\":" + JSONObject.quote(artist)
                        + ",\"title\":" + JSONObject.quote(t.optString("album"))
                        + ",\"image\":[" + images + "]}}}";
            }
        }
        return "{\"error\":6,\"message\":\"Track not found\",\"links\":[]}";
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
