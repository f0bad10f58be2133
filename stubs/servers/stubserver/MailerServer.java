// Stand-in for the station's remote mailer (the address stored Base64-encoded in the station
// data's suggestion_hash), to which com.lanmetia.social.SendMail and Request POST their form
// (application/x-www-form-urlencoded: name, email, subject, phone, message, to, toname).
// Answers {"response":{"success":CODE}}: "error" (name, email, message or to missing/empty),
// "invalidemail" (malformed sender address), "ipbanned"/"emailbanned" (listed in /mailer-bans.json,
// stubs/data on the test class path root), else "ok" after keeping the message in sent().
// Loopback, ephemeral port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailerServer {
    private static final String PATH = "/mailer/send";
    private final JSONObject bans = (JSONObject) JsonLite.resource("/mailer-bans.json");
    private final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public MailerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    JsonLite.send(exchange, 405, "text/plain", "POST only".getBytes("UTF-8"));
                    return;
                }
                Map<String, String> fields = JsonLite.form(new String(JsonLite.readAll(exchange.getRequestBody()), "UTF-8"));
                String code = check(fields, exchange.getRemoteAddress().getAddress().getHostAddress());
                if ("ok".equals(code)) {
                    sent.add(fields);
                }
                String json = "{\"response\":{\"success\":\"" + code + "\"}}";
                JsonLite.send(exchange, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
            }
        });
        server.start();
        return this;
    }

    /** The endpoint, e.g. http://127.0.0.1:PORT/mailer/send; its Base64 is the suggestion_hash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The messages accepted so far (the posted fields), oldest first. */
    public List<Map<String, String>> sent() {
        return sent;
    }

    private String check(Map<String, String> f, String ip) {
        for (String required : new String[] {"name", "email", "message", "to"}) {
            if (f.get(required) == null || f.get(required).trim().isEmpty()) {
                return "error";
            }
        }
        String email = f.get("email").trim();
        if (!email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}")) {
            return "invalidemail";
        }
        if (listed("ips", ip)) {
            return "ipbanned";
        }
        return listed("emails", email) ? "emailbanned" : "ok";
    }

    private boolean listed(String list, String value) {
        JSONArray entries = bans.optJSONArray(list);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (entries.optString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
