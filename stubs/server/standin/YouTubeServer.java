// Stand-in for YouTube (www.youtube.com over HTTPS on 127.0.0.1:443): channel video and playlist
// HTML pages carrying ytInitialData, the JSON pages read by the NewPipe extractor stand-in, and
// generated thumbnails. Everything is computed per request from stubs/data/youtube-catalogue.tsv.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class YouTubeServer {
    public static final String CATALOGUE = "stubs/data/youtube-catalogue.tsv";
    public static final String BASE = "https://www.youtube.com";
    public static final int PAGE_SIZE = 10;
    /** Videos in the ytInitialData of a channel's /videos page. */
    public static final int FIRST_PAGE = 12;
    /** JVM-wide marker, so start() stays idempotent even if another class loader loads this class. */
    private static final String STARTED = "standin.youtube.started";

    private YouTubeServer() {}

    record Video(String id, String title, long seconds, long views, String uploaded, String thumb, String channel) {}

    record Playlist(String id, String title, List<Video> videos) {}

    record Channel(String id, String name, List<Video> videos, List<Playlist> playlists) {}

    record Catalogue(Map<String, Channel> channels, Map<String, Playlist> playlists) {}

    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-youtube");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", YouTubeServer::handle);
            server.start();
            System.setProperty(STARTED, "true");
        } catch (Exception e) {
            throw new IllegalStateException("YouTube stand-in cannot start on 127.0.0.1:443", e);
        }
    }

    /** Reads the catalogue file; the format is described in its header comment. */
    static Catalogue load() throws IOException {
        Map<String, Channel> channels = new LinkedHashMap<>();
        Map<String, Playlist> playlists = new LinkedHashMap<>();
        Map<String, Video> byId = new HashMap<>();
        String thumb = BASE + "/vi/%s/default.png";
        Channel ch = null;
        for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            List<Video> added = new ArrayList<>();
            switch (line.startsWith("#") ? "" : f[0]) {
                case "thumb" -> thumb = f[1];
                case "channel" -> channels.put(f[1], ch = new Channel(f[1], f[2], new ArrayList<>(), new ArrayList<>()));
                case "video" -> added.add(new Video(f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4]),
                        f[5].equals("-") ? null : f[5], String.format(thumb, f[1]), ch.name()));
                case "gen" -> {
                    for (int n = 1; n <= Integer.parseInt(f[1]); n++) {
                        String id = f[2] + String.format("%02d", n);
                        added.add(new Video(id, f[3].replace("#", String.valueOf(n)), 240 + n * 773L % 6600,
                                1000 + n * 7919L % 250000, n == 1 ? "1 day ago" : n + " days ago",
                                String.format(thumb, id), ch.name()));
                    }
                }
                case "playlist" -> {
                    List<Video> vs = new ArrayList<>();
                    for (String id : f[3].split(",")) {
                        Video v = byId.get(id);
                        if (v == null) {
                            throw new IOException("Unknown video " + id + " in playlist " + f[1]);
                        }
                        vs.add(v);
                    }
                    Playlist p = new Playlist(f[1], f[2], vs);
                    ch.playlists().add(p);
                    playlists.put(p.id(), p);
                }
                default -> { }
            }
            for (Video v : added) {
                ch.videos().add(v);
                byId.put(v.id(), v);
            }
        }
        return new Catalogue(channels, playlists);
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            Catalogue cat = load();
            String[] p = path.split("/");
            // Any id gets a generated image with status 200, even an id absent from the catalogue,
            // unlike YouTube's thumbnail host, which serves stored JPEG pictures.
            if (path.startsWith("/vi/") && path.endsWith(".png") && p.length == 4) {
                send(x, 200, "image/png", png(p[2]));
            } else if (p.length == 4 && p[1].equals("channel") && cat.channels().containsKey(p[2])
                    && (p[3].equals("videos") || p[3].equals("playlists"))) {
                Channel ch = cat.channels().get(p[2]);
                send(x, 200, "text/html; charset=utf-8", (p[3].equals("videos") ? videosHtml(ch) : playlistsHtml(ch))
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/youtubei/v1/browse") && cat.channels().containsKey(q.get("channel"))) {
                // The HTTP method and body are not read: channel, playlist and page come from the
                // query string, while YouTube's InnerTube browse endpoint takes a POST with a JSON
                // body and pages by continuation token.
                sendList(x, cat.channels().get(q.get("channel")).videos(), "browse?channel=" + enc(q.get("channel")), q);
            } else if (path.equals("/youtubei/v1/browse") && cat.playlists().containsKey(q.get("playlist"))) {
                sendList(x, cat.playlists().get(q.get("playlist")).videos(), "browse?playlist=" + enc(q.get("playlist")), q);
            } else if (path.equals("/youtubei/v1/search") && q.containsKey("query")) {
                // Matching is a case-insensitive substring test on titles across all channels, in
                // catalogue order and with no ranking; YouTube's search endpoint is likewise a
                // JSON POST.
                String word = q.get("query").toLowerCase(Locale.ROOT);
                List<Video> hits = cat.channels().values().stream().flatMap(c -> c.videos().stream())
                        .filter(v -> v.title().toLowerCase(Locale.ROOT).contains(word)).collect(Collectors.toList());
                sendList(x, hits, "search?query=" + enc(q.get("query")), q);
            } else {
                send(x, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            x.close();
        }
    }

    /** One JSON page: {"items":[...],"nextPage":url} where nextPage is absent on the last page. */
    static void sendList(HttpExchange x, List<Video> all, String self, Map<String, String> q) throws IOException {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        List<String> items = new ArrayList<>();
        for (Video v : all.subList(Math.min(all.size(), (page - 1) * PAGE_SIZE), Math.min(all.size(), page * PAGE_SIZE))) {
            items.add("{\"videoId\":" + js(v.id()) + ",\"title\":" + js(v.title()) + ",\"duration\":" + v.seconds()
                    + ",\"viewCount\":" + v.views() + (v.uploaded() == null ? "" : ",\"uploadDate\":" + js(v.uploaded()))
                    + ",\"thumbnail\":" + js(v.thumb()) + ",\"uploader\":" + js(v.channel()) + "}");
        }
        String next = page * PAGE_SIZE < all.size() ? ",\"nextPage\":" + js(BASE + "/youtubei/v1/" + self + "&page=" + (page + 1)) : "";
        send(x, 200, "application/json; charset=utf-8",
                ("{\"items\":[" + String.join(",", items) + "]" + next + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** ytInitialData with three tabs (Home, Videos, Playlists); only tab `tab` has the grid items. */
    static String page(Channel ch, int tab, List<String> items, String body) {
        String[] names = {"Home", "Videos", "Playlists"};
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            tabs.add("{\"tabRenderer\":{\"title\":\"" + names[i] + "\"" + (i != tab ? "}}" : ",\"selected\":true,"
                    + "\"content\":{\"sectionListRenderer\":{\"contents\":[{\"itemSectionRenderer\":{\"contents\":"
                    + "[{\"gridRenderer\":{\"items\":[" + String.join(",", items) + "]}}]}}]}}}}"));
        }
        return "<!DOCTYPE html><html><head><title>" + html(ch.name()) + " - YouTube</title></head><body>\n"
                + "<script>var ytInitialData = {\"contents\":{\"twoColumnBrowseResultsRenderer\":{\"tabs\":["
                + String.join(",", tabs) + "]}}};</script>\n" + body + "</body></html>\n";
    }

    static String videosHtml(Channel ch) {
        List<String> items = new ArrayList<>();
        StringBuilder body = new StringBuilder("<div id=\"items\">\n");
        for (Video v : ch.videos()) {
            String views = String.format(Locale.US, v.seconds() < 0 ? "%,d watching" : "%,d views", v.views());
            // Items past FIRST_PAGE are left out of ytInitialData, and no continuation item
            // follows them, whereas YouTube's grid ends in one that lets a client load more; only
            // the HTML list below holds every video.
            if (items.size() < FIRST_PAGE) {
                items.add("{\"gridVideoRenderer\":{\"videoId\":" + js(v.id()) + ",\"thumbnail\":{\"thumbnails\":[{\"url\":"
                        + js(v.thumb()) + "}]},\"title\":{\"simpleText\":" + js(v.title()) + "}"
                        + (v.uploaded() == null ? "" : ",\"publishedTimeText\":{\"simpleText\":" + js(v.uploaded()) + "}")
                        + ",\"viewCountText\":{\"simpleText\":" + js(views) + "},\"thumbnailOverlays\":[{"
                        + "\"thumbnailOverlayTimeStatusRenderer\":{\"text\":{\"simpleText\":" + js(time(v.seconds())) + "}}}]}}");
            }
            // On YouTube these ytd- elements are built in the browser by the page's scripts, so
            // the served HTML lacks them; here they are written out, one per video.
            body.append("<div class=\"ytd-grid-video-renderer\"><div class=\"ytd-thumbnail\"><a href=\"/watch?v=")
                    .append(html(v.id())).append("\"><img src=\"").append(html(v.thumb()))
                    .append("\"><ytd-thumbnail-overlay-time-status-renderer><span>").append(time(v.seconds()))
                    .append("</span></ytd-thumbnail-overlay-time-status-renderer></a></div><div><h3><a id=\"video-title\" href=\"/watch?v=")
                    .append(html(v.id())).append("\">").append(html(v.title())).append("</a></h3><div class=\"ytd-channel-name\">")
                    .append(html(v.channel())).append("</div><div id=\"metadata-line\"><span>").append(html(views))
                    .append("</span><span>").append(html(v.uploaded() == null ? "" : v.uploaded())).append("</span></div></div></div>\n");
        }
        return page(ch, 1, items, body.append("</div>\n").toString());
    }

    static String playlistsHtml(Channel ch) {
        List<String> items = new ArrayList<>();
        for (Playlist p : ch.playlists()) {
            int n = p.videos().size();
            items.add("{\"gridPlaylistRenderer\":{\"playlistId\":" + js(p.id()) + ",\"thumbnail\":{\"thumbnails\":[{\"url\":"
                    + js(n == 0 ? "" : p.videos().get(0).thumb()) + "}]},\"title\":{\"runs\":[{\"text\":" + js(p.title())
                    + "}]},\"videoCountText\":{\"runs\":[{\"text\":\"" + n + "\"},{\"text\":\"" + (n == 1 ? " video" : " videos") + "\"}]}}}");
        }
        return page(ch, 2, items, "");
    }

    /** "12:34", "1:02:05", or "LIVE" for a live video (negative seconds). */
    static String time(long s) {
        return s < 0 ? "LIVE" : s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format("%d:%02d", s / 60, s % 60);
    }

    /** A 120x90 solid-colour PNG whose colour comes from the video id. */
    static byte[] png(String id) throws IOException {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A JSON string literal; '<' is escaped too, so no "</script>" can appear inside the page's script. */
    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '<') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
