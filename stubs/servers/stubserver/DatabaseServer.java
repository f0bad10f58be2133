// Stand-in for the Firebase Realtime Database server (its REST form), on loopback only.
// Serves a JSON tree loaded from /database.json (stubs/data, on the test class path root):
//   GET /<path>.json -> that node's JSON ("null" for a missing node)
// put(path, value) sets a node in-process. Bound to 127.0.0.1 on an ephemeral port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;

public class DatabaseServer {
    private JSONObject root = (JSONObject) JsonLite.resource("/database.json");
    private HttpServer server;

    public DatabaseServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> serve(exchange));
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL, e.g. http://127.0.0.1:PORT (the value for the radio.database.url property). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Sets the node at path ("a/b/c") to value: a String or org.json value; null removes it. */
    public synchronized void put(String path, Object value) {
        if (value == JSONObject.NULL || value instanceof JSONObject && ((JSONObject) value).length() == 0) {
            value = null;
        }
        String[] keys = keys(path);
        JSONObject node = root;
        try {
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.opt(keys[i]);
                if (!(next instanceof JSONObject)) {
                    if (value == null) {
                        return;
                    }
                    node.put(keys[i], next = new JSONObject());
                }
                node = (JSONObject) next;
            }
            if (keys.length == 0) {
                root = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
            } else {
                node.put(keys[keys.length - 1], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The node at path as JSON text ("null" when missing; a string leaf as a JSON string). */
    public synchronized String getJson(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        if (node == null || node instanceof JSONObject && ((JSONObject) node).length() == 0) {
            return "null";
        }
        // android's org.json writes "/" as "\/"; callers read string leaves back verbatim.
        return (node instanceof String ? JSONObject.quote((String) node) : node.toString()).replace("\\/", "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        String answer;
        if (!path.endsWith(".json")) {
            status = 404;
            answer = "{\"error\":\"404 Not Found\"}";
        } else if ("GET".equals(method)) {
            answer = getJson(path.substring(0, path.length() - 5));
        } else {
            status = 405;
            answer = "{\"error\":\"405 Method Not Allowed\"}";
        }
        JsonLite.send(exchange, status, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
    }

    private static String[] keys(String path) {
        String p = path == null ? "" : path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }
}
