// Helper of the loopback stand-in servers (no outside counterpart): reads their data files from
// the test class path root as org.json values, decodes forms and sends answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

final class JsonLite {
    private JsonLite() {
    }

    /** A data file from the test class path root as a JSONObject/JSONArray; IllegalStateException when missing. */
    static Object resource(String name) {
        InputStream in = JsonLite.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing data file " + name);
        }
        try {
            return new JSONTokener(new String(readAll(in), "UTF-8")).nextValue();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    /** Decodes "a=1&b=2" (a query string or a form body); the first value of a name wins. */
    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!map.containsKey(key)) {
                map.put(key, value);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
