// Replacement for the app's backend (and router/directions/images), used for runs and tests here.
// This part is the HTTP side: routes, form decoding, pages, PNG images, router login and directions.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {
    static final String[] ENDPOINTS = {"companyinfo", "userinfo", "user_register", "login", "nas", "company_category"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Backend data;

    private ReplacementServer(Backend data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.US_ASCII));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(executor);
        data.base = baseUrl();
    }

    public static ReplacementServer start(File seedJson) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedJson.toPath()), StandardCharsets.UTF_8));
            ReplacementServer s = new ReplacementServer(new Backend(seed));
            s.server.start();
            return s;
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedJson, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // Points the app at this server: JSONParser's setting, and the proxy for its fixed-host URLs.
    public void pointAppHere() {
        System.setProperty("ixvitia.server", baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void setNetwork(String companyId) {
        synchronized (data) { data.network = companyId; }
    }

    public void setUserActive(String phone, boolean active) {
        synchronized (data) {
            if (active) data.inactive.remove(Backend.phone(phone));
            else data.inactive.add(Backend.phone(phone));
        }
    }

    public String lastPasswordSent(String phone) {
        synchronized (data) { return data.passwordsSent.get(Backend.phone(phone)); }
    }

    public void addCompany(JSONObject company) {
        try {
            data.addCompany(company);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void deleteCompany(String compId) {
        data.deleteCompany(compId);
    }

    public void renameCompany(String compId, String name, String namePersian) {
        try {
            data.renameCompany(compId, name, namePersian);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // What a user keeps here: their favourite companies and their rate of one (or null).
    public java.util.Set<String> favourites(String phone) {
        synchronized (data) {
            Backend.User u = data.users.get(Backend.phone(phone));
            return u == null ? new java.util.HashSet<String>() : new java.util.HashSet<String>(u.favourites);
        }
    }

    public Integer rate(String phone, String compId) {
        synchronized (data) {
            Backend.User u = data.users.get(Backend.phone(phone));
            return u == null ? null : u.rates.get(compId);
        }
    }

    public void setFormFilled(String compId, String phone) {
        synchronized (data) { data.formsFilled.add(compId + "|" + Backend.phone(phone)); }
    }

    // ---- routing: requests through the proxy carry an absolute URI, so only its path counts ----

    void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        f.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1)));
        String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.endsWith(".php")) name = name.substring(0, name.length() - 4);

        if (path.equals("/check")) {
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
        } else if (path.equals("/maps/api/directions/json")) {
            send(ex, 200, "application/json", ascii(directions(f.get("origin"), f.get("destination"))));
        } else if (path.matches("/(logos|cat|menu|img)/[^/]+\\.png")) {
            boolean ok = true;
            if (path.startsWith("/logos/")) {
                synchronized (data) {
                    JSONObject c = data.companies.get(name.substring(0, name.length() - 4));
                    ok = c != null && c.optBoolean("has_logo");
                }
            }
            if (ok) send(ex, 200, "image/png", png(path));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } else if (path.startsWith("/about/")) {
            synchronized (data) {
                JSONObject c = data.companies.get(name);
                JSONObject about = c == null ? null : c.optJSONObject("about");
                String locale = "fa".equals(f.get("locale")) ? "fa" : "en";
                page(ex, c == null ? "" : c.getString(locale.equals("fa") ? "name_persian" : "name"),
                        "<p>" + (about == null ? "" : about.optString(locale)) + "</p>");
            }
        } else if (path.equals("/form")) {
            page(ex, "Tell us more", "<form action=\"/form/submit\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"compid\" value=\"" + f.get("compid") + "\">"
                    + "<input type=\"hidden\" name=\"phone\" value=\"" + f.get("phone") + "\">"
                    + "<p>Job <input name=\"job\"></p><p>City <input name=\"city\"></p>"
                    + "<p><input type=\"submit\" value=\"Send\"></p></form>");
        } else if (path.equals("/form/submit")) {
            setFormFilled(f.get("compid"), f.get("phone"));
            page(ex, "Thank you", "<p>Your answers were saved.</p>");
        } else if (name.equals("login") && Backend.get(f, "action") == null) {
            // the company's hotspot router (nasIp points here)
            page(ex, "Hotspot", "<p>" + data.routerLogin(f.get("username"), f.get("password")) + "</p>");
        } else if (java.util.Arrays.asList(ENDPOINTS).contains(name)) {
            send(ex, 200, "application/json", ascii(data.answer(name, f)));
        } else if (ex.getRequestMethod().equals("POST")) {
            send(ex, 200, "application/json", ascii(Backend.failure("Unknown endpoint " + name)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        }
    }

    // x-www-form-urlencoded: bytes decoded as UTF-8, else ISO-8859-1; last key wins, "category[]" values are joined with ",".
    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<String, String>();
        if (body == null) return f;
        for (String pair : body.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (key.equals("category[]") && f.containsKey(key)) value = f.get(key) + "," + value;
            f.put(key, value);
        }
        return f;
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '+') out.write(' ');
            else if (ch == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else out.write(ch);
        }
        byte[] bytes = out.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    // JSON text with every char above 0x7E escaped, as ASCII bytes.
    static byte[] ascii(JSONObject o) {
        StringBuilder sb = new StringBuilder();
        for (char ch : o.toString().toCharArray()) {
            if (ch > 0x7E) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        StringBuilder sb = new StringBuilder();
        for (char ch : html.toCharArray()) {
            if (ch > 0x7E) sb.append("&#").append((int) ch).append(';');
            else sb.append(ch);
        }
        send(ex, 200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.US_ASCII));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- a 32x32 solid-colour PNG, its colour taken from the name ----

    static byte[] png(String name) throws IOException {
        int size = 32, h = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                raw.write(64 + (h & 0xBF)); raw.write(64 + ((h >> 8) & 0xBF)); raw.write(64 + ((h >> 16) & 0xBF));
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- directions: a straight line from origin to destination ----

    static JSONObject directions(String origin, String destination) throws JSONException {
        // Google's Directions service follows roads, but here the route is always a straight line
        // made of five evenly spaced points, from i/4 with i from 0 to 4, each stored as a delta
        // in the encoded polyline. The legs carry only distance and one step, with no duration or
        // addresses.
        double[] a = latLng(origin), b = latLng(destination);
        // Google's service also accepts place names and addresses and geocodes them, but here
        // anything that is not a "lat,lng" pair within range gives INVALID_REQUEST with no routes.
        if (a == null || b == null) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= 4; i++) {
            long lat = Math.round((a[0] + (b[0] - a[0]) * i / 4) * 1e5), lng = Math.round((a[1] + (b[1] - a[1]) * i / 4) * 1e5);
            encode(points, lat - lastLat);
            encode(points, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        // The distance is the great-circle distance from Backend.haversine, not a road distance.
        // For example, 12.34 km gives the text "12.3 km" and the value 12340 metres.
        double km = Backend.haversine(a[0], a[1], b[0], b[1]);
        JSONObject line = new JSONObject().put("points", points.toString());
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", String.format(Locale.US, "%.1f km", km))
                        .put("value", Math.round(km * 1000)))
                .put("steps", new JSONArray().put(new JSONObject().put("polyline", line)));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
                .put("legs", new JSONArray().put(leg)).put("overview_polyline", line)));
    }

    static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Encoded Polyline Algorithm, one value.
    static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
