/*
 * Stand-in for the game's HTTP server (settings and sales, friends' levels, gifts, messages,
 * saved games, purchase confirmations and the cross-promotion catalogue). Plain JDK, everything
 * kept in memory. Requests are GETs or form posts; answers are JSON. Started by tests or from the
 * command line: java server.GameServer [port] [key=value settings...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GameServer {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final int port;

    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** Players known to the server: Facebook id to level. */
    private final Map<String, Integer> players = new LinkedHashMap<String, Integer>();
    private final List<Map<String, String>> gifts = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();
    /** Last saved game per user key (the posted JSON). */
    private final Map<String, String> saves = new LinkedHashMap<String, String>();
    /** Promo apps: id, name, colour of the placeholder banner, store URL. */
    private final List<String[]> promoApps = new ArrayList<String[]>();

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        promoApps.add(new String[] { "harbor", "Harbor Tycoon", "2E86C1",
                "https://play.google.com/store/apps/details?id=org.example.harbortycoon" });
        promoApps.add(new String[] { "farm", "Farm Valley", "58D68D",
                "https://play.google.com/store/apps/details?id=org.example.farmvalley" });
        promoApps.add(new String[] { "rails", "Sky Rails", "F5B041",
                "https://play.google.com/store/apps/details?id=org.example.skyrails" });
        // The bank's price points, sent with the settings (DataCollectionManager.savePricePoints).
        settings.put("p1.name", "cash_pack");
        settings.put("cash_pack.dollar", "$1.99");
        settings.put("cash_pack.euro", "1,99 EUR");
        settings.put("cash_pack.cash_value", "25000");
        settings.put("p2.name", "gold_pack");
        settings.put("gold_pack.dollar", "$4.99");
        settings.put("gold_pack.euro", "4,99 EUR");
        settings.put("gold_pack.gold_value", "50");
        // The offerwall networks the game may show, first choice first (AdManager.getOfferwall).
        settings.put("activeOfferwalls", "TapJoy|SponsorPay");

        context("/settings", new Handler() {
            Object handle(Map<String, String> q) {
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                String user = q.get("user");
                synchronized (GameServer.this) {
                    boolean paying = false;
                    for (Map<String, String> p : purchases)
                        paying |= user != null && user.equals(p.get("user"));
                    result.put("paying_user", paying ? "1" : "0");
                    result.putAll(settings);
                }
                return result;
            }
        });
        context("/friends", new Handler() {
            Object handle(Map<String, String> q) {
                Map<String, Object> levels = new LinkedHashMap<String, Object>();
                String ids = q.get("friends");
                synchronized (GameServer.this) {
                    if (ids != null)
                        for (String id : ids.split(","))
                            if (players.containsKey(id.trim()))
                                levels.put(id.trim(), players.get(id.trim()));
                }
                return map("levels", levels);
            }
        });
        context("/player", new Handler() {
            Object handle(Map<String, String> q) {
                String fbid = q.get("fbid");
                synchronized (GameServer.this) {
                    if (q.containsKey("level") && fbid != null && fbid.length() > 0) {
                        players.put(fbid, toInt(q.get("level")));
                        return map("ok", true);
                    }
                    Map<String, Object> result = map("exists", players.containsKey(fbid));
                    if (players.containsKey(fbid))
                        result.put("level", players.get(fbid));
                    return result;
                }
            }
        });
        context("/gift", new Handler() {
            Object handle(Map<String, String> q) {
                synchronized (GameServer.this) {
                    if (!players.containsKey(q.get("to")))
                        return map("ok", false);
                    gifts.add(q);
                }
                return map("ok", true);
            }
        });
        context("/message", new Handler() {
            Object handle(Map<String, String> q) {
                synchronized (GameServer.this) {
                    if (!players.containsKey(q.get("to")))
                        return map("ok", false);
                    messages.add(q);
                }
                return map("ok", true);
            }
        });
        context("/save", new Handler() {
            Object handle(Map<String, String> q) {
                synchronized (GameServer.this) {
                    saves.put(String.valueOf(q.get("user")), q.get("state"));
                    String fbid = q.get("fbid");
                    if (fbid != null && players.containsKey(fbid))
                        players.put(fbid, toInt(q.get("level")));
                }
                return map("ok", true);
            }
        });
        context("/purchase", new Handler() {
            Object handle(Map<String, String> q) {
                if (q.get("sku") == null || q.get("sku").length() == 0)
                    return map("ok", false);
                synchronized (GameServer.this) {
                    purchases.add(q);
                }
                return map("ok", true);
            }
        });
        context("/promo", new Handler() {
            Object handle(Map<String, String> q) {
                List<Object> apps = new ArrayList<Object>();
                for (String[] app : promoApps) {
                    Map<String, Object> entry = map("id", app[0]);
                    entry.put("name", app[1]);
                    entry.put("image", "http://127.0.0.1:" + port + "/promo/image/" + app[0] + ".png");
                    entry.put("store", app[3]);
                    apps.add(entry);
                }
                return map("apps", apps);
            }
        });
        http.createContext("/promo/image/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring("/promo/image/".length());
                String colour = null;
                for (String[] app : promoApps)
                    if ((app[0] + ".png").equals(name))
                        colour = app[2];
                if (colour == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", png(300, 200, colour));
                }
            }
        });
    }

    public static GameServer start(int port) {
        try {
            GameServer server = new GameServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the game server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return port;
    }

    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    public synchronized void addPlayer(String fbid, int level) {
        players.put(fbid, level);
    }

    public synchronized Integer getPlayerLevel(String fbid) {
        return players.get(fbid);
    }

    /** Each gift: to, from, name, gift. */
    public synchronized List<Map<String, String>> getGifts() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(gifts));
    }

    /** Each message: to, from, name, message. */
    public synchronized List<Map<String, String>> getMessages() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(messages));
    }

    /** Each purchase: user, id, sku, orderId, purchaseData, signature. */
    public synchronized List<Map<String, String>> getPurchases() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(purchases));
    }

    /** The last saved game (JSON) of a user key, or null. */
    public synchronized String getSavedGame(String user) {
        return saves.get(user);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer server = start(port);
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0)
                server.setSetting(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        System.out.println("game server on http://127.0.0.1:" + server.getPort() + "/");
    }

    // ---------------------------------------------------------------------------------------

    /** Answers a GET query or a form post with the JSON of what handle returns. */
    private abstract class Handler implements HttpHandler {
        abstract Object handle(Map<String, String> params);

        public void handle(HttpExchange ex) throws IOException {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            send(ex, 200, "application/json; charset=utf-8",
                    json(handle(params)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void context(String path, Handler handler) {
        http.createContext(path, handler);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (raw == null || raw.length() == 0)
            return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0)
            out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** JSON of maps, lists, strings, numbers and booleans. */
    @SuppressWarnings("unchecked")
    private static String json(Object o) {
        if (o == null)
            return "null";
        if (o instanceof Boolean || o instanceof Number)
            return o.toString();
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<Object>) o) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A solid RGBA PNG of one colour. */
    private static byte[] png(int w, int h, String rgb) throws IOException {
        int r = Integer.parseInt(rgb.substring(0, 2), 16);
        int g = Integer.parseInt(rgb.substring(2, 4), 16);
        int b = Integer.parseInt(rgb.substring(4, 6), 16);
        byte[] raw = new byte[h * (1 + 4 * w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
                raw[i++] = (byte) 255;
            }
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[] { 8, 6, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
