/*
 * STAND-IN, NOT PART OF THE APP: a small HTTP server that stands in for the app's REST backend,
 * written for the tests and the start command. It runs in-process on 127.0.0.1 (a free port),
 * answers every call of model/network/ApiService.java plus the two multipart posts "register"
 * and "EditProfile", and works over the in-memory Store seeded from /backend-seed.json.
 */
package com.galrevio.supermarket.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The stand-in backend. Typical use in a test:
 * <pre>
 *   BackendServer server = BackendServer.startShared();   // also sets -Dsupermarket.backend
 *   server.reset();                                       // seed state, empty SMS outbox
 *   ... drive the app ...
 *   String code = server.sms().lastCodeTo("01012345678");
 * </pre>
 * or, for a private instance, {@code BackendServer s = BackendServer.start(); ... s.stop();}.
 * <p>
 * Routes (under {@link #baseUrl()}, i.e. /api/): GET categories, products, starred_offers,
 * settings, favourites, orders, order_details, rates; POST (form) set_favourite, login,
 * verify_old_user, verify_new_user, resend_sms, forget_password, reset_password, edit_password,
 * add_comment, send_message; POST (JSON body) create_order; POST (multipart or form) register,
 * EditProfile. Outside /api/: GET /images/NAME.png (a tiny generated PNG) and /uploads/... (images
 * uploaded by register / EditProfile). Every API reply is HTTP 200 with a JSON object; an unknown
 * path gets 404, a known path with the wrong method 405.
 */
public final class BackendServer {

    /** The system property the app reads its backend base URL from (RetrofitClient). */
    public static final String BASE_URL_PROPERTY = "supermarket.backend";

    private static BackendServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final SmsGateway sms = new SmsGateway();
    private final Store store = new Store(sms);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requestLog = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        store.setPublicRoot(rootUrl());
    }

    /** Starts a new server on 127.0.0.1 on a free port. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts a new server on 127.0.0.1 on the given port (0: a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    /**
     * Starts the one shared server of this JVM (class loader) if it is not running yet, and
     * points the app at it: System property "supermarket.backend" = its {@link #baseUrl()}. The
     * state is NOT reset here; call {@link #reset()} for a fresh start.
     */
    public static synchronized BackendServer startShared() {
        if (shared == null) {
            shared = start();
        }
        System.setProperty(BASE_URL_PROPERTY, shared.baseUrl());
        return shared;
    }

    /** "http://127.0.0.1:PORT/api/", the base URL the app's Retrofit client is given. */
    public String baseUrl() {
        return rootUrl() + "/api/";
    }

    /** "http://127.0.0.1:PORT", where /images/ and /uploads/ are served. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The SMS gateway stand-in: every code sent, readable by a test. */
    public SmsGateway sms() {
        return sms;
    }

    /** The in-memory state, for tests that check or prepare it. */
    public Store store() {
        return store;
    }

    /** Reloads the seed data and empties the SMS outbox and the request log. */
    public void reset() {
        store.reset();
        sms.clear();
        synchronized (requestLog) {
            requestLog.clear();
        }
    }

    /** Every request so far as "METHOD /path?query", oldest first. */
    public List<String> requests() {
        synchronized (requestLog) {
            return Collections.unmodifiableList(new ArrayList<>(requestLog));
        }
    }

    /** Stops the server (a stopped shared server is started again by the next startShared()). */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (BackendServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    /**
     * Runs the stand-in alone: {@code java ... BackendServer [port]} prints its base URL and
     * serves until the process ends.
     */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in running at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    /** A parsed request: its parameters (query, form and multipart text parts), files, JSON. */
    static final class Request {
        final String method;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, MultipartParser.FilePart> files = new LinkedHashMap<>();
        JsonElement json;

        Request(String method) {
            this.method = method;
        }

        String get(String name) {
            return params.get(name);
        }
    }

    private interface Route {
        JsonObject answer(Request r);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (requestLog) {
                requestLog.add(method + " " + path + (query == null ? "" : "?" + query));
            }
            if (path.startsWith("/api/")) {
                handleApi(exchange, method, path.substring("/api/".length()), query);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/uploads/")) {
                Store.Upload upload = store.upload(path);
                if (upload == null) {
                    sendJson(exchange, 404, error("Not found: " + path));
                } else {
                    send(exchange, 200, upload.contentType, upload.data);
                }
            } else {
                sendJson(exchange, 404, error("Not found: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String method, String name, String query)
            throws IOException {
        String expected = methodOf(name);
        if (expected == null) {
            sendJson(exchange, 404, error("No such API call: " + name));
            return;
        }
        if (!expected.equals(method)) {
            sendJson(exchange, 405, error(name + " takes " + expected + ", not " + method));
            return;
        }
        Request r = new Request(method);
        parseUrlEncoded(query, r.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lowerType = type == null ? "" : type.toLowerCase(Locale.ROOT);
        try {
            if (lowerType.startsWith("multipart/form-data")) {
                MultipartParser parts = MultipartParser.parse(body, type);
                r.params.putAll(parts.fields);
                r.files.putAll(parts.files);
            } else if (lowerType.startsWith("application/json")) {
                if (body.length > 0) {
                    r.json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
                }
            } else if (body.length > 0) {
                // application/x-www-form-urlencoded (also taken when no type is given)
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), r.params);
            }
        } catch (IllegalArgumentException | JsonSyntaxException e) {
            sendJson(exchange, 400, error("Malformed request body: " + e.getMessage()));
            return;
        }
        sendJson(exchange, 200, route(name).answer(r));
    }

    /** The HTTP method of each call, or null for an unknown name. */
    private static String methodOf(String name) {
        switch (name) {
            case "categories":
            case "products":
            case "starred_offers":
            case "settings":
            case "favourites":
            case "orders":
            case "order_details":
            case "rates":
                return "GET";
            case "set_favourite":
            case "create_order":
            case "login":
            case "verify_old_user":
            case "verify_new_user":
            case "resend_sms":
            case "forget_password":
            case "reset_password":
            case "edit_password":
            case "add_comment":
            case "send_message":
            case "register":
            case "EditProfile":
                return "POST";
            default:
                return null;
        }
    }

    private Route route(String name) {
        switch (name) {
            case "categories":
                return r -> store.categories(r.get("lang"));
            case "products":
                return r -> store.products(r.get("category_id"), r.get("user_id"), r.get("lang"));
            case "starred_offers":
                return r -> store.staredOffers(r.get("lang"), r.get("user_id"));
            case "settings":
                return r -> store.settings(r.get("lang"));
            case "favourites":
                return r -> store.favourites(r.get("lang"), r.get("user_id"));
            case "orders":
                return r -> store.orders(r.get("user_id"));
            case "order_details":
                return r -> store.orderDetails(r.get("lang"), r.get("order_id"));
            case "rates":
                return r -> store.rates(r.get("product_id"));
            case "set_favourite":
                return r -> store.setFavourite(r.get("product_id"), r.get("user_id"));
            case "create_order":
                return r -> store.createOrder(r.json != null && r.json.isJsonObject()
                        ? r.json.getAsJsonObject() : null);
            case "login":
                return r -> store.login(r.get("phone"), r.get("password"));
            case "verify_old_user":
                return r -> store.verifyOldUser(r.get("user_id"), r.get("code"));
            case "verify_new_user":
                return r -> store.verifyNewUser(r.get("user_id"), r.get("code"));
            case "resend_sms":
                return r -> store.resendSms(r.get("user_id"));
            case "forget_password":
                return r -> store.forgetPassword(r.get("phone"));
            case "reset_password":
                return r -> store.resetPassword(r.get("user_id"), r.get("password"),
                        r.get("password_confirmation"));
            case "edit_password":
                return r -> store.editPassword(r.get("user_id"), r.get("old_password"),
                        r.get("new_password"));
            case "add_comment":
                return r -> store.addComment(r.get("product_id"), r.get("user_id"), r.get("rate"),
                        r.get("comment"));
            case "send_message":
                return r -> store.sendMessage(r.get("name"), r.get("email"), r.get("message"),
                        r.get("type"));
            case "register":
                return r -> store.register(r.params, keepImage(r));
            case "EditProfile":
                return r -> store.editProfile(r.params, keepImage(r));
            default:
                throw new IllegalArgumentException(name);
        }
    }

    /** Keeps a non-empty "image" file part and returns its path, else null. */
    private String keepImage(Request r) {
        MultipartParser.FilePart image = r.files.get("image");
        if (image == null || image.data.length == 0) {
            return null;
        }
        return store.keepUpload(image.fileName, image.contentType, image.data);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", message);
        return o;
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Adds the pairs of "a=1&b=x+y" (UTF-8, percent-encoded) to params; later ones win. */
    static void parseUrlEncoded(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- generated images

    /** A 24x24 PNG of one colour, chosen from the file name, so each image looks different. */
    static byte[] png(String name) {
        int h = name.hashCode();
        byte r = (byte) (80 + ((h >> 16) & 0x7f));
        byte g = (byte) (80 + ((h >> 8) & 0x7f));
        byte b = (byte) (80 + (h & 0x7f));
        int size = 24;
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            idat.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, size);
        putInt(ihdr, 4, size);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
