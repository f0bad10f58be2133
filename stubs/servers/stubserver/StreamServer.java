// Stand-in for the station's Shoutcast/ICY radio stream servers: a loopback server sending
// noise bytes paced at 128 kbit/s with ICY metadata (when asked with "Icy-MetaData: 1") whose
// title changes every title interval, in the order of /stream-titles.txt.
// Paths: /stream1 and /stream2 play until the client goes; /ending closes the connection after
// the ending delay; anything else gets 404.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An acceptor thread hands each loopback connection to its own daemon thread, which reads the
 * request line and headers, counts the path and answers 404 or a 200 header before streaming. The
 * body repeats one fixed-seed block of random bytes under an audio/mpeg content type, unlike a
 * real station, which sends encoded MPEG frames, so a client that decodes it gets no playable
 * audio. When metadata is requested, a block follows every METAINT bytes, and its title is picked
 * from the elapsed time divided by the title interval.
 */
public class StreamServer {

    /** Audio bytes between two metadata blocks (0.5 s at 128 kbit/s). */
    public static final int METAINT = 8000;
    private static final int BYTES_PER_SECOND = 128 * 1000 / 8;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final long titleIntervalMs;
    private final long endingAfterMs;
    private final List<String> titles = loadTitles();
    private final byte[] noise = new byte[METAINT];
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    public StreamServer(long titleIntervalMs, long endingAfterMs) {
        this.titleIntervalMs = titleIntervalMs;
        this.endingAfterMs = endingAfterMs;
        new Random(7).nextBytes(noise);
    }

    public StreamServer start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread client = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "StreamServer-client");
                        client.setDaemon(true);
                        client.start();
                    } catch (IOException e) {
                        // a failed accept: wait for the next client
                    }
                }
            }
        }, "StreamServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The base URL, "http://127.0.0.1:PORT". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:PORT/path" ("stream1" or "/stream1"). */
    public String url(String path) {
        return url() + (path.startsWith("/") ? path : "/" + path);
    }

    /** How many requests a path ("/ending") has had, so reconnections can be counted. */
    public int requests(String path) {
        AtomicInteger count = requests.get(path.startsWith("/") ? path : "/" + path);
        return count == null ? 0 : count.get();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            boolean wantsMetadata = false;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().replace(" ", "").equals("icy-metadata:1")) {
                    wantsMetadata = true;
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            requests.putIfAbsent(path, new AtomicInteger());
            requests.get(path).incrementAndGet();
            if (!path.equals("/stream1") && !path.equals("/stream2") && !path.equals("/ending")) {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\n"
                        + "Content-Length: 9\r\nConnection: close\r\n\r\nNot Found").getBytes(UTF_8));
                out.flush();
                return;
            }
            String head = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-br: 128\r\n"
                    + "icy-name: Stub Radio " + path + "\r\nicy-genre: Christmas\r\n"
                    + "icy-url: http://127.0.0.1:" + port() + "/\r\n"
                    + (wantsMetadata ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(UTF_8));
            stream(out, wantsMetadata, path.equals("/ending"));
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(socket);
        }
    }

    /** Sends audio (the first METAINT bytes at once, then paced) and metadata blocks. */
    private void stream(OutputStream out, boolean metadata, boolean ending)
            throws IOException {
        long start = System.currentTimeMillis();
        long sent = 0;
        while (!ending || System.currentTimeMillis() - start < endingAfterMs) {
            for (int done = 0; done < METAINT; done += 2000) {
                long due = start + (sent - METAINT) * 1000 / BYTES_PER_SECOND;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                out.write(noise, done, 2000);
                sent += 2000;
            }
            if (metadata) {
                long elapsed = System.currentTimeMillis() - start;
                out.write(metadataBlock(titles.get((int) ((elapsed / titleIntervalMs) % titles.size()))));
            }
            out.flush();
        }
    }

    /** One ICY metadata block: a length byte (times 16) and the text padded with zeros. */
    static byte[] metadataBlock(String title) {
        String text;
        if (title.equals("<none>")) {
            text = "StreamUrl='';";
        } else {
            text = "StreamTitle='" + (title.equals("<empty>") ? "" : title) + "';";
        }
        byte[] bytes = text.getBytes(UTF_8);
        int blocks = Math.min(255, (bytes.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, Math.min(bytes.length, blocks * 16));
        return block;
    }

    /** The titles of /stream-titles.txt; IllegalStateException when it is missing. */
    private static List<String> loadTitles() {
        List<String> list = new ArrayList<>();
        InputStream in = StreamServer.class.getResourceAsStream("/stream-titles.txt");
        if (in == null) {
            throw new IllegalStateException("Missing data file /stream-titles.txt");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read /stream-titles.txt", e);
        }
        return list;
    }

    /** A request or header line without its CRLF, or null at the end of the input. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
