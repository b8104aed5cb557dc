/*
 * Stands in for the ObroVia API server (the newsstand's store, customer, purchase and download API).
 * A small working replacement on the JDK's HTTP server: it serves the catalogue in catalogue.json beside
 * this class and keeps customers, purchases, redeemed codes and push tokens in memory. Each issue's cover
 * is a blank placeholder picture that it makes itself.
 */
package com.obrovia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves a JSON store API over HTTP on the loopback address, and one synchronized handler routes
 * every request, so all of the shared in-memory state is touched by one request at a time. Paths
 * under /app/1.1/ need a WSSE header: store calls are checked against the catalogue's store
 * secret, and all other calls against the identity that the customer was created with. Receipts
 * and promo codes grant issues or dated subscriptions, and any unexpired subscription unlocks
 * every issue. A download answers a random path whose zipped one-page PDF stays in the files map.
 * Failures answer as JSON errors: a Refusal's status, 400 for JSON errors, and 500 otherwise.
 */
public class ObroViaServer {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern COVER = Pattern.compile("/covers/[^/]+/(large|medium)\\.png");
    private static final Pattern DOWNLOAD = Pattern.compile("GET /issues/([^/]+)(/demo)?/download");
    private static final Set<String> STORE_CALLS = Set.of("POST /customer", "GET /store", "GET /panel");
    // the app's subscription periods 1..6: one week; one, two, three, six months; one year
    private static final int[][] PERIODS = {{Calendar.WEEK_OF_YEAR, 1}, {Calendar.MONTH, 1}, {Calendar.MONTH, 2},
            {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};

    private final HttpServer http;
    private final JSONObject catalogue;
    private final Map<String, Customer> customers = new HashMap<>(); // by username
    private final Map<String, Customer> identities = new HashMap<>(); // by the identity each was created with
    private final Map<String, byte[]> files = new HashMap<>(); // download path -> zip
    private final SecureRandom random = new SecureRandom();

    private static class Customer {
        String username, identity, platform, pushToken;
        final Set<String> issues = new HashSet<>(); // bought or redeemed issue ids
        final Map<String, JSONObject> subscriptions = new LinkedHashMap<>(); // by receipt or promo code
    }

    // an answer refusing the request
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ObroViaServer(int port) throws Exception {
        try (InputStream in = ObroViaServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public static ObroViaServer start(int port) {
        try {
            ObroViaServer server = new ObroViaServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("ObroVia API stand-in not started", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String getPushToken(String username) {
        Customer c = customers.get(username);
        return c == null ? null : c.pushToken;
    }

    public static void main(String[] args) {
        System.out.println("ObroVia API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), body;
        int status = method.equals("POST") && !path.endsWith("/inapps") ? 201 : 200;
        try {
            if (method.equals("GET") && files.containsKey(path)) {
                send(ex, 200, "application/zip", files.get(path));
                return;
            } else if (method.equals("GET") && COVER.matcher(path).matches()) {
                send(ex, 200, "image/png", cover(path.endsWith("/large.png") ? 2 : 1));
                return;
            } else if (method.equals("GET") && path.equals("/time")) {
                body = new JSONObject().put("time", format(new Date())).toString();
            } else if (path.startsWith("/app/1.1/")) {
                body = answer(ex, method + " " + path.substring(8)).toString();
            } else {
                throw new Refusal(404, "Not found");
            }
        } catch (Exception e) {
            status = e instanceof Refusal ? ((Refusal) e).status : e instanceof JSONException ? 400 : 500;
            body = "{\"error\":{\"code\":" + status + ",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
        }
        send(ex, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(HttpExchange ex, String call) throws Exception {
        Matcher download = DOWNLOAD.matcher(call);
        String user = user(ex, STORE_CALLS.contains(call) ? "StoreToken" : "CustomerToken");
        if (user == null) {
            throw new Refusal(401, "Bad or missing WSSE token");
        }
        Map<String, String> form = form(ex);
        JSONObject store = catalogue.getJSONObject("store");
        Customer c = customers.get(user);
        switch (call) {
            case "GET /store":
                return new JSONObject().put("store", store);
            case "GET /panel":
                return catalogue.getJSONObject("panel");
            case "POST /customer":
                return new JSONObject().put("customer", customer(store, required(form, "identity"), form.get("platform")));
            case "GET /issues":
                return new JSONObject().put("issues", issues(c));
            case "GET /subscriptions":
                return new JSONObject().put("store_subscriptions", catalogue.getJSONArray("subscriptions"));
            case "GET /customer/subscriptions":
                return new JSONObject().put("purchases", subscriptions(c));
            case "POST /customer/issues":
            case "POST /customer/subscriptions":
                boolean issue = call.endsWith("issues");
                JSONObject granted = grant(c, new JSONObject(required(form, "receipt")), issue);
                if (granted == null) {
                    throw new Refusal(404, "The receipt names no " + (issue ? "issue" : "subscription") + " of this store");
                }
                return new JSONObject().put(issue ? "issue" : "purchase", granted);
            case "POST /customer/inapps":
                String receipts = form.get("receipts");
                JSONArray list = receipts == null || receipts.trim().isEmpty() ? new JSONArray() : new JSONArray(receipts);
                for (int i = 0; i < list.length(); i++) {
                    grant(c, list.getJSONObject(i), null);
                }
                return new JSONObject().put("issues", issues(c)).put("purchases", subscriptions(c));
            case "POST /customer/promocode":
                return new JSONObject().put("promocode", redeem(c, store, form.get("code")));
            case "POST /customer/push":
                c.pushToken = required(form, "token");
                return new JSONObject().put("push", new JSONObject().put("token", c.pushToken));
            default:
                if (!download.matches()) {
                    throw new Refusal(404, "Not found");
                }
                return new JSONObject().put("issue_download", download(c, download.group(1), download.group(2) != null));
        }
    }

    // the customer created with this identity, made on its first call
    private JSONObject customer(JSONObject store, String identity, String platform) throws Exception {
        if (!store.getBoolean("is_active")) {
            throw new Refusal(403, "Store is not active");
        }
        Customer c = identities.get(identity);
        if (c == null) {
            c = new Customer();
            c.username = String.format("reader%05d", customers.size() + 1);
            c.identity = identity;
            c.platform = platform;
            customers.put(c.username, c);
            identities.put(identity, c);
        }
        return new JSONObject().put("username", c.username).put("platform", c.platform);
    }

    private JSONObject redeem(Customer c, JSONObject store, String text) throws Exception {
        JSONObject code = find("promo_codes", "code", text);
        if (!store.getBoolean("promo_codes_enabled")) {
            throw new Refusal(403, "Promo codes are not enabled");
        } else if (code == null) {
            throw new Refusal(404, "Unknown promo code");
        } else if (code.getString("type").equals("subscription")) {
            JSONObject s = subscribe(c, "code:" + text, code.getInt("period"), "");
            return new JSONObject().put("type", "subscription").put("expires_at", s.getString("expires_at"));
        }
        c.issues.add(code.getString("issue_id"));
        return new JSONObject().put("type", "issue").put("issue_id", code.getString("issue_id"));
    }

    // a link to the zipped PDF of the issue or of its demo, for a customer allowed to read it
    private JSONObject download(Customer c, String id, boolean demo) throws Exception {
        JSONObject issue = find("issues", "id", id);
        if (issue == null) {
            throw new Refusal(404, "Unknown issue");
        } else if (demo ? !issue.getBoolean("has_demo") : !(issue.getBoolean("is_free") || owns(c, issue))) {
            throw new Refusal(403, demo ? "This issue has no demo" : "Issue not bought");
        }
        String name = id + (demo ? "_sample" : "");
        byte[] zip = zip(name + ".pdf", pdf(issue.getString("title") + (demo ? " (sample)" : "")));
        String path = "/files/" + new BigInteger(96, random).toString(36) + "/" + name + ".zip";
        files.put(path, zip);
        return new JSONObject().put("download_url", url() + path).put("file_size", zip.length);
    }

    // the WSSE token's username when its digest matches that user's secret, else null
    private String user(HttpExchange ex, String profile) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization"), wsse = ex.getRequestHeaders().getFirst("X-WSSE");
        if (!("WSSE profile=\"" + profile + "\"").equals(auth) || wsse == null || !wsse.startsWith(profile + " ")) {
            return null;
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = FIELD.matcher(wsse);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        String user = f.get("Username"), secret = null;
        if (profile.equals("StoreToken") && catalogue.getString("store_id").equals(user)) {
            secret = catalogue.getString("store_secret");
        } else if (profile.equals("CustomerToken") && customers.containsKey(user)) {
            secret = customers.get(user).identity;
        }
        if (secret == null || f.get("Nonce") == null || f.get("Created") == null) {
            return null;
        }
        String digest = Base64.getEncoder().encodeToString(
                sha1(f.get("Nonce") + f.get("Created") + secret).getBytes(StandardCharsets.UTF_8));
        return digest.equals(f.get("PasswordDigest")) ? user : null;
    }

    // grants the issue (issue true), plan (false) or either (null) that a completed purchase's receipt names
    private JSONObject grant(Customer c, JSONObject receipt, Boolean issue) throws Exception {
        if (receipt.optInt("purchaseState", 0) != 0) {
            return null;
        }
        String product = receipt.optString("productId");
        JSONObject found = Boolean.FALSE.equals(issue) ? null : find("issues", "product_id", product);
        if (found != null) {
            c.issues.add(found.getString("id"));
            return issue(found).put("has_bought", true);
        }
        found = Boolean.TRUE.equals(issue) ? null : find("subscriptions", "product_id", product);
        String key = receipt.optString("purchaseToken", receipt.optString("receiptId", receipt.optString("orderId", product)));
        return found == null ? null : subscribe(c, "receipt:" + key, found.getInt("period"), product);
    }

    private JSONObject subscribe(Customer c, String key, int period, String product) throws Exception {
        if (!c.subscriptions.containsKey(key)) {
            Calendar expires = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            expires.add(PERIODS[period - 1][0], PERIODS[period - 1][1]);
            c.subscriptions.put(key, new JSONObject().put("product_id", product).put("period", period)
                    .put("expires_at", format(expires.getTime())));
        }
        return c.subscriptions.get(key);
    }

    // the customer's subscriptions not yet expired (UTC timestamps of one format sort as text)
    private JSONArray subscriptions(Customer c) throws Exception {
        JSONArray active = new JSONArray();
        for (JSONObject s : c.subscriptions.values()) {
            if (s.getString("expires_at").compareTo(format(new Date())) > 0) active.put(s);
        }
        return active;
    }

    private boolean owns(Customer c, JSONObject issue) throws Exception {
        return c.issues.contains(issue.getString("id")) || subscriptions(c).length() > 0;
    }

    private JSONArray issues(Customer c) throws Exception {
        JSONArray all = catalogue.getJSONArray("issues"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            out.put(issue(all.getJSONObject(i)).put("has_bought", owns(c, all.getJSONObject(i))));
        }
        return out;
    }

    // a copy of the issue, its covers named at this server's address
    private JSONObject issue(JSONObject issue) throws Exception {
        JSONObject copy = new JSONObject(issue.toString()), covers = copy.getJSONObject("covers");
        for (String size : new String[] {"large", "medium"}) {
            covers.put(size, url() + covers.getString(size));
        }
        return copy;
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray all = catalogue.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    // a one-page PDF showing the text
    private static byte[] pdf(String text) {
        String content = "BT /F1 24 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // a blank cover-shaped PNG (3:4), 300x400 pixels times the scale
    private static byte[] cover(int scale) throws IOException {
        BufferedImage image = new BufferedImage(300 * scale, 400 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(String entry, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(data);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("charset=");
        Charset charset = at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).split(";")[0].trim());
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
        }
        return form;
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, name + " is required");
        }
        return value;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
