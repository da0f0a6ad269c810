// Stand-in for the shop's web API (not available here): HTTP/HTTPS plumbing, routing, parameters, images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public class StubServer {
    interface Api { Object call(Req q) throws Exception; }

    /** One request: parameters (query + form body, last occurrence wins), path suffix, raw body. */
    static class Req {
        final Map<String, String> p = new HashMap<String, String>();
        String rest = "", type = "";
        byte[] body = new byte[0];

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; } }
        double d(String k, double def) { try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return def; } }
        /** A user id parameter: "", "null", absent or unknown = 0 (anonymous). */
        int user(String k) { int u = i(k, 0); return Data.users.containsKey(u) ? u : 0; }
        <T> List<T> page(List<T> l) {
            int off = Math.max(0, i("offset", 0)), lim = i("limit", 10);
            return l.subList(Math.min(off, l.size()), Math.min(l.size(), off + Math.max(lim, 0)));
        }
    }

    static final Map<String, Api> routes = new HashMap<String, Api>();

    static {
        ItemsApi.register(routes);
        UsersApi.register(routes);
        OrdersApi.register(routes);
        NotificationsApi.register(routes);
    }

    private static boolean mine;
    /** Api names whose requests fail as a dropped connection would, until the next reset (/stub/fail?api=...). */
    static final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Starts both servers once per JVM (a second class loader, e.g. another Robolectric sandbox, finds them running). */
    public static synchronized void start() {
        if (Boolean.getBoolean("stubserver.running")) return;
        try {
            System.setProperty("java.awt.headless", "true");
            Data.seed();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "target/stub.jks")), pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
                s.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        mine = true;
        System.setProperty("stubserver.running", "true");
    }

    /** Reseeds all state (through the running server when another class loader started it). */
    public static synchronized void reset() {
        if (mine || !Boolean.getBoolean("stubserver.running")) { Data.seed(); failing.clear(); return; }
        try (InputStream in = new URL("http://127.0.0.1/stub/reset").openStream()) {
            in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            int amp = path.indexOf('&');
            if (amp >= 0) { query = path.substring(amp + 1) + (query == null ? "" : "&" + query); path = path.substring(0, amp); }
            Req q = new Req();
            q.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            q.body = ex.getRequestBody().readAllBytes();
            parse(q.p, query);
            if (!q.type.startsWith("image/")) parse(q.p, new String(q.body, StandardCharsets.ISO_8859_1));
            if (path.equals("/stub/fail")) { failing.add(q.s("api")); send(ex, "application/json; charset=utf-8", ok().toString().getBytes(StandardCharsets.UTF_8)); return; }
            if (path.equals("/stub/stores")) { // n more stores, "Shop 1".."Shop n", each with a keeper of its own
                synchronized (Data.class) { for (int i = 1; i <= q.i("n", 0); i++) Data.addStore(Data.addUser("keeper" + i, "Keeper " + i, "9e9e9e"), "Shop " + i, Data.REF_LAT, Data.REF_LON, "9e9e9e"); }
                send(ex, "application/json; charset=utf-8", ok().toString().getBytes(StandardCharsets.UTF_8)); return;
            }
            if (path.equals("/stub/reset")) { Data.seed(); failing.clear(); send(ex, "application/json; charset=utf-8", ok().toString().getBytes(StandardCharsets.UTF_8)); return; }
            if (path.startsWith("/img/")) { send(ex, "image/png", png(path)); return; }
            if (path.startsWith("/media/")) {
                Data.Upload u;
                synchronized (Data.class) { u = Data.uploads.get(path.substring(7)); }
                if (u != null) send(ex, u.type, u.data); else send(ex, "image/png", png("/img/cccccc/100x100.png"));
                return;
            }
            if (path.equals("/terms") || path.equals("/privacy")) { send(ex, "text/html; charset=utf-8", page(path.substring(1)).getBytes(StandardCharsets.UTF_8)); return; }
            String name = path.startsWith("/api/") ? path.substring(5) : path.replaceFirst("^/", "");
            if (failing.contains(name)) return;
            Api api = routes.get(name);
            if (api == null && name.indexOf('/') > 0) {
                api = routes.get(name.substring(0, name.indexOf('/')) + "/*");
                q.rest = decode(name.substring(name.indexOf('/') + 1));
            }
            Object out;
            try {
                synchronized (Data.class) { out = api == null ? fail("Unknown path " + path) : api.call(q); }
            } catch (Exception e) {
                e.printStackTrace();
                out = fail(e.toString());
            }
            send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** Lenient form/query parsing: bare keys, stray '%', '+' as space, UTF-8 or else ISO-8859-1. */
    static void parse(Map<String, String> m, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') b.write(' ');
            else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else { byte[] cb = String.valueOf(c).getBytes(StandardCharsets.UTF_8); b.write(cb, 0, cb.length); }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    static JSONObject ok() throws Exception { return new JSONObject().put("status", "true"); }
    static JSONObject fail(String msg) throws Exception { return new JSONObject().put("status", "false").put("message", msg); }

    /** /img/RRGGBB/WxH.png: a plain PNG of one colour. */
    static byte[] png(String path) throws Exception {
        String[] a = path.split("/");
        String[] wh = a[3].replace(".png", "").split("x");
        int w = Math.min(2000, Integer.parseInt(wh[0])), h = Math.min(2000, Integer.parseInt(wh[1]));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.GRAY); // a frame, so that a light picture shows on a light page
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(Integer.parseInt(a[2], 16)));
        g.fillRect(3, 3, w - 6, h - 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String page(String which) {
        String title = which.equals("terms") ? "Terms of service" : "Privacy policy";
        String body = which.equals("terms")
                ? "Use of this test shop is at your own risk. Orders are paid cash on delivery."
                : "This test shop keeps your data in memory only and forgets it on restart.";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }
}
