// Stand-in for the app's own HTTP server (ad key lookup and push token registration), served on
// 127.0.0.1:80 from the hand-parsed data file stubs/data/adkeys.tsv.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {
    public static final String DATA_FILE = "stubs/data/adkeys.tsv";
    public static final int PORT = 80;

    /** Package name -> field -> value, loaded from DATA_FILE; tests may change values. */
    public static final Map<String, Map<String, String>> entries = new ConcurrentHashMap<>();

    /** One map per accepted POST /checkToken (deviceToken, packageName, deviceId). */
    public static final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();

    private static final String[] TOKEN_FIELDS = {"deviceToken", "packageName", "deviceId"};
    private static final String AD_KEY_PREFIX = "/getAdKeyInfo/";

    private static HttpServer server;
    private static ExecutorService executor;

    static {
        load(Paths.get(DATA_FILE));
    }

    private AppServer() {}

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + PORT, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-app-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", AppServer::handle);
        // Started from a daemon thread so the dispatcher thread inherits daemon status and a
        // server left running does not keep the JVM alive.
        Thread starter = new Thread(s::start, "standin-app-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static void load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file.toAbsolutePath(), e);
        }
        String[] header = null;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            if (cells.length != header.length) {
                throw new IllegalStateException(file + ": wrong number of fields in: " + line);
            }
            Map<String, String> fields = Collections.synchronizedMap(new LinkedHashMap<>());
            for (int i = 1; i < cells.length; i++) {
                fields.put(header[i], cells[i]);
            }
            entries.put(cells[0], fields);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith(AD_KEY_PREFIX)) {
                if (!"GET".equals(method)) {
                    send(ex, 405, error("method not allowed"));
                    return;
                }
                Map<String, String> entry = entries.get(path.substring(AD_KEY_PREFIX.length()));
                if (entry == null) {
                    send(ex, 404, error("unknown package"));
                    return;
                }
                synchronized (entry) {
                    send(ex, 200, json(entry));
                }
            } else if (path.equals("/checkToken")) {
                if (!"POST".equals(method)) {
                    send(ex, 405, error("method not allowed"));
                    return;
                }
                Map<String, String> form = YouTubeServer.query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> record = new LinkedHashMap<>();
                for (String name : TOKEN_FIELDS) {
                    String value = form.get(name);
                    if (value == null || value.isEmpty()) {
                        send(ex, 400, error("missing " + name));
                        return;
                    }
                    record.put(name, value);
                }
                tokens.add(Collections.unmodifiableMap(record));
                send(ex, 200, "{\"result\":\"ok\"}");
            } else {
                send(ex, 404, error("not found"));
            }
        } finally {
            ex.close();
        }
    }

    private static String error(String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("result", "error");
        m.put("message", message);
        return json(m);
    }

    private static String json(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(YouTubeServer.js(e.getKey())).append(':').append(YouTubeServer.js(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        YouTubeServer.send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
