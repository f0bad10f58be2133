// Stand-in for the Google Play store's app details page (https://play.google.com/store/apps/details),
// which com.lanmetia.utilities.MarketServices reads for the app's listed current version.
// GET /store/apps/details?id=<package>&hl=<locale> -> a small HTML page with
// <div itemprop="softwareVersion">X.Y.Z</div>, the version from /store.json ({"<package>": "X.Y.Z"},
// stubs/data on the test class path root); 404 for an unknown package. Loopback, ephemeral port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreServer {
    private static final String PATH = "/store/apps/details";
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private HttpServer server;

    public StoreServer() {
        JSONObject store = (JSONObject) JsonLite.resource("/store.json");
        for (Iterator<String> it = store.keys(); it.hasNext(); ) {
            String id = it.next();
            versions.put(id, store.optString(id));
        }
    }

    public StoreServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = JsonLite.form(exchange.getRequestURI().getRawQuery()).get("id");
                String version = id == null ? null : versions.get(id);
                if (version == null || !PATH.equals(exchange.getRequestURI().getPath())) {
                    JsonLite.send(exchange, 404, "text/html; charset=utf-8",
                            "<html><body>Not Found</body></html>".getBytes("UTF-8"));
                    return;
                }
                String page = "<html><head><title>" + id + "</title></head><body>\n"
                        + "<div>Current Version</div><div itemprop=\"softwareVersion\">" + version + "</div>\n"
                        + "</body></html>\n";
                JsonLite.send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
            }
        });
        server.start();
        return this;
    }

    /** The value for the radio.store.url property: http://127.0.0.1:PORT/store/apps/details */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Changes the version the page lists for a package (adds the package when new). */
    public void setVersion(String packageName, String version) {
        versions.put(packageName, version);
    }
}
