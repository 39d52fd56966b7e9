/*
 * STAND-IN, NOT PART OF THE APP: the in-memory state of the stand-in for the app's REST backend,
 * written for the tests and the start command. It starts from the seed file
 * (classpath /backend-seed.json) and answers each call of the app in the JSON shapes its Gson
 * models read (see model/network/ApiService.java and the models it returns).
 */
package com.galrevio.supermarket.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Users, catalogue, favourites, orders, comments, settings and messages, all in memory. Every
 * public operation is synchronized, so the server's threads and a test can use it at once.
 * Operations answer with the reply object the app reads (HTTP 200, JSON object).
 */
public final class Store {

    /** Where the seed lives on the classpath (stubs/backend/resources/backend-seed.json). */
    public static final String SEED_RESOURCE = "/backend-seed.json";
    /** The same file by path, from the project's root folder (used when not on the classpath). */
    static final String SEED_FILE = "stubs/backend/resources/backend-seed.json";

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // ---------------------------------------------------------------- entities (read-only views)

    /** A registered user. Tests may read it; the server changes it. */
    public static final class User {
        int id;
        String name = "";
        String phone = "";
        String password = "";
        String email = "";
        String image = "";
        String city = "2";
        String type_build = "1";
        String group_nom = "";
        String villa_nom = "";
        String building_nom = "";
        String flat = "";
        String full_address = "";
        boolean verified;
        boolean blocked;
        // the last code sent by SMS, null once used
        transient String code;
        // set by a correct verify_old_user code; allows one reset_password
        transient boolean resetAllowed;

        public int id() { return id; }
        public String name() { return name; }
        public String phone() { return phone; }
        public String password() { return password; }
        public String email() { return email; }
        /** The image path ("/images/u1.png", "/uploads/...") or "" when none. */
        public String image() { return image; }
        public String fullAddress() { return full_address; }
        public boolean verified() { return verified; }
        public boolean blocked() { return blocked; }
    }

    static final class Category {
        int id;
        String image;
        Map<String, String> name;
    }

    static final class Product {
        int id;
        int category_id;
        String image;
        String price;
        String offer = "0";
        String discount_price = "";
        boolean stared;
        Map<String, String> name;
        Map<String, String> description;
    }

    /** One product line of an order. */
    public static final class OrderItem {
        int product_id;
        String quant;
        String price;

        public int productId() { return product_id; }
        public String amount() { return quant; }
        public String price() { return price; }
    }

    /** A stored order. */
    public static final class Order {
        int id;
        String order_nom;
        int user_id;
        String status = "1";
        String created_at;
        String total_price;
        String phone = "";
        String city = "";
        String type_build = "";
        String group_nom = "";
        String villa_nom = "";
        String building_nom = "";
        String flat_nom = "";
        String full_address = "";
        List<OrderItem> products = new ArrayList<>();

        public int id() { return id; }
        public String orderNumber() { return order_nom; }
        public int userId() { return user_id; }
        /** "1" in progress, "2" delivered, "3" refused. */
        public String status() { return status; }
        public String createdAt() { return created_at; }
        public String totalPrice() { return total_price; }
        public String phone() { return phone; }
        public List<OrderItem> items() { return Collections.unmodifiableList(products); }
    }

    /** A user's rate and comment of a product (one per user and product). */
    public static final class Comment {
        int product_id;
        int user_id;
        String rate;
        String comment;

        public int productId() { return product_id; }
        public int userId() { return user_id; }
        public String rate() { return rate; }
        public String comment() { return comment; }
    }

    static final class Favourite {
        int user_id;
        int product_id;
    }

    /** A message sent from the contact form. */
    public static final class ContactMessage {
        final String name;
        final String email;
        final String message;
        final String type;

        ContactMessage(String name, String email, String message, String type) {
            this.name = name;
            this.email = email;
            this.message = message;
            this.type = type;
        }

        public String name() { return name; }
        public String email() { return email; }
        public String message() { return message; }
        /** "1" suggestion, "2" complaint. */
        public String type() { return type; }
    }

    /** The shape of the seed file. */
    static final class Seed {
        List<Category> categories = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Favourite> favourites = new ArrayList<>();
        Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    }

    /** An uploaded file kept in memory and served back under /uploads/. */
    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------- state

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final SmsGateway sms;
    private volatile String publicRoot = "";

    private final List<Category> categories = new ArrayList<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Set<Integer>> favourites = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    private final List<ContactMessage> messages = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private int uploadCounter;

    Store(SmsGateway sms) {
        this.sms = sms;
        reset();
    }

    /** The server's root ("http://127.0.0.1:port"), put before image paths that start with '/'. */
    void setPublicRoot(String root) {
        this.publicRoot = root;
    }

    /** Forgets every change and loads the seed file again. The SMS outbox is left as it is. */
    public synchronized void reset() {
        Seed seed = gson.fromJson(readSeed(), Seed.class);
        categories.clear();
        products.clear();
        users.clear();
        orders.clear();
        comments.clear();
        favourites.clear();
        settings.clear();
        messages.clear();
        uploads.clear();
        uploadCounter = 0;
        categories.addAll(seed.categories);
        for (Product p : seed.products) {
            products.put(p.id, p);
        }
        for (User u : seed.users) {
            users.put(u.id, u);
        }
        orders.addAll(seed.orders);
        comments.addAll(seed.comments);
        for (Favourite f : seed.favourites) {
            favouritesOf(f.user_id).add(f.product_id);
        }
        for (Map.Entry<String, Map<String, String>> e : seed.settings.entrySet()) {
            settings.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
    }

    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED_RESOURCE, e);
        }
        Path file = Paths.get(SEED_FILE);
        if (Files.isRegularFile(file)) {
            try {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
            }
        }
        throw new IllegalStateException("backend seed not found: neither classpath " + SEED_RESOURCE
                + " nor " + file.toAbsolutePath());
    }

    // ---------------------------------------------------------------- helpers

    /** Phones compare without spaces and without the leading 0 ("01012345678" = "1012345678"). */
    static String normalizePhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim().replace(" ", "");
        while (p.startsWith("0")) {
            p = p.substring(1);
        }
        return p;
    }

    private static String lang(String lang) {
        return "ar".equals(lang) ? "ar" : "en";
    }

    private static String text(Map<String, String> byLang, String lang) {
        if (byLang == null) {
            return null;
        }
        String value = byLang.get(lang(lang));
        return value != null ? value : byLang.get("en");
    }

    private static Integer parseId(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private String url(String path) {
        if (blank(path)) {
            return "";
        }
        return path.startsWith("/") ? publicRoot + path : path;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    /** Whether the code is the one last sent to the user by SMS. */
    private static boolean codeMatches(User u, String code) {
        return u.code != null && code != null && u.code.equals(code.trim());
    }

    private User userById(String id) {
        Integer key = parseId(id);
        return key == null ? null : users.get(key);
    }

    private User userByPhone(String phone) {
        String wanted = normalizePhone(phone);
        if (wanted.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (normalizePhone(u.phone).equals(wanted)) {
                return u;
            }
        }
        return null;
    }

    private Set<Integer> favouritesOf(int userId) {
        Set<Integer> set = favourites.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            favourites.put(userId, set);
        }
        return set;
    }

    private String newCode() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private void sendCode(User user, String why) {
        user.code = newCode();
        sms.send(user.phone, user.code, "Your Grocer " + why + " code is " + user.code);
    }

    /** The average of the product's rates, e.g. "4.5", "0" when it has none. */
    private String totalRate(int productId) {
        double sum = 0;
        int count = 0;
        for (Comment c : comments) {
            if (c.product_id == productId) {
                try {
                    sum += Double.parseDouble(c.rate);
                    count++;
                } catch (NumberFormatException ignored) {
                    // a rate that is no number does not count
                }
            }
        }
        if (count == 0) {
            return "0";
        }
        double avg = Math.round(sum / count * 10) / 10.0;
        return avg == Math.floor(avg) ? String.valueOf((long) avg) : String.valueOf(avg);
    }

    private JsonObject productJson(Product p, String lang, User asking, boolean favouriteAsInt) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("category_id", p.category_id);
        o.addProperty("name", text(p.name, lang));
        o.addProperty("description", text(p.description, lang));
        o.addProperty("image", url(p.image));
        o.addProperty("price", p.price);
        o.addProperty("discount_pric", "1".equals(p.offer) ? p.discount_price : "");
        o.addProperty("offer", "1".equals(p.offer) ? "1" : "0");
        boolean fav = asking != null && favouritesOf(asking.id).contains(p.id);
        if (favouriteAsInt) {
            o.addProperty("favourite", fav ? 1 : 0);
        } else {
            o.addProperty("favourite", fav ? "1" : "0");
        }
        o.addProperty("total_rate", totalRate(p.id));
        return o;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("image", url(u.image));
        o.addProperty("city", u.city);
        o.addProperty("type_build", u.type_build);
        o.addProperty("group_nom", u.group_nom);
        o.addProperty("villa_nom", u.villa_nom);
        o.addProperty("building_nom", u.building_nom);
        o.addProperty("flat", u.flat);
        o.addProperty("full_address", u.full_address);
        return o;
    }

    private static JsonObject data(JsonObject reply, JsonElement data) {
        reply.add("data", data);
        return reply;
    }

    private static String numericOr(String value, String fallback) {
        return value != null && value.trim().matches("\\d+") ? value.trim() : fallback;
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps an uploaded image and returns the path it is served at ("/uploads/..."). */
    synchronized String keepUpload(String fileName, String contentType, byte[] data) {
        String safe = fileName == null ? "image" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/uploads/" + (++uploadCounter) + "-" + safe;
        uploads.put(path, new Upload(contentType, data));
        return path;
    }

    synchronized Upload upload(String path) {
        return uploads.get(path);
    }

    // ---------------------------------------------------------------- users

    /** POST register (multipart or form). image: the kept upload's path or null. */
    synchronized JsonObject register(Map<String, String> f, String imagePath) {
        String phone = f.get("phone");
        if (blank(f.get("name")) || blank(phone) || blank(f.get("password"))) {
            return status(0, "Name, phone and password are required.");
        }
        if (userByPhone(phone) != null) {
            return status(0, "This phone number is already registered.");
        }
        User u = new User();
        u.id = nextUserId();
        u.name = f.get("name").trim();
        u.phone = phone.trim();
        u.password = f.get("password");
        u.email = orEmpty(f.get("email")).trim();
        u.city = numericOr(f.get("city"), "2");
        u.type_build = numericOr(f.get("type_build"), "1");
        u.group_nom = orEmpty(f.get("group_nom"));
        u.villa_nom = orEmpty(f.get("villa_nom"));
        u.building_nom = orEmpty(f.get("building_nom"));
        u.flat = orEmpty(f.get("flat"));
        u.full_address = orEmpty(f.get("full_address"));
        u.image = imagePath == null ? "" : imagePath;
        u.verified = false;
        users.put(u.id, u);
        sendCode(u, "verification");
        return data(status(1, "Registered. A code was sent to your phone."), userJson(u));
    }

    private int nextUserId() {
        int max = 0;
        for (int id : users.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** POST EditProfile (multipart or form). image: the kept upload's path or null (unchanged). */
    synchronized JsonObject editProfile(Map<String, String> f, String imagePath) {
        User u = userById(f.get("id"));
        if (u == null) {
            return status(0, "User not found.");
        }
        String phone = f.get("phone");
        if (!blank(phone)) {
            User other = userByPhone(phone);
            if (other != null && other != u) {
                return status(0, "This phone number is already registered.");
            }
            u.phone = phone.trim();
        }
        if (!blank(f.get("name"))) {
            u.name = f.get("name").trim();
        }
        if (f.containsKey("email")) {
            u.email = orEmpty(f.get("email")).trim();
        }
        if (f.containsKey("full_address")) {
            u.full_address = orEmpty(f.get("full_address"));
        }
        if (imagePath != null) {
            u.image = imagePath;
        }
        return data(status(1, "Profile updated."), userJson(u));
    }

    synchronized JsonObject login(String phone, String password) {
        User u = userByPhone(phone);
        if (u == null || password == null || !password.equals(u.password)) {
            return status(0, "Wrong phone number or password.");
        }
        if (!u.verified) {
            return status(0, "Please verify your phone number first.");
        }
        return data(status(1, "Logged in."), userJson(u));
    }

    synchronized JsonObject verifyNewUser(String userId, String code) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        if (!codeMatches(u, code)) {
            return status(0, "Wrong code.");
        }
        u.code = null;
        u.verified = true;
        return status(1, "Phone number verified.");
    }

    synchronized JsonObject verifyOldUser(String userId, String code) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        if (!codeMatches(u, code)) {
            return status(0, "Wrong code.");
        }
        u.code = null;
        u.resetAllowed = true;
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        return data(status(1, "Code accepted."), d);
    }

    synchronized JsonObject resendSms(String userId) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        sendCode(u, u.verified ? "password reset" : "verification");
        return status(1, "A new code was sent.");
    }

    synchronized JsonObject forgetPassword(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            return status(0, "This phone number is not registered.");
        }
        sendCode(u, "password reset");
        JsonObject reply = status(1, "A code was sent to your phone.");
        reply.addProperty("data", String.valueOf(u.id));
        return reply;
    }

    synchronized JsonObject resetPassword(String userId, String password, String confirmation) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        if (!u.resetAllowed) {
            return status(0, "Verify the code sent to your phone first.");
        }
        if (password == null || password.length() < 6) {
            return status(0, "The password must be at least 6 characters.");
        }
        if (!password.equals(confirmation)) {
            return status(0, "The passwords do not match.");
        }
        u.password = password;
        u.resetAllowed = false;
        // whoever got the code owns the phone
        u.verified = true;
        return status(1, "Password reset.");
    }

    synchronized JsonObject editPassword(String userId, String oldPassword, String newPassword) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        if (oldPassword == null || !oldPassword.equals(u.password)) {
            return status(0, "The old password is incorrect.");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return status(0, "The password must be at least 6 characters.");
        }
        u.password = newPassword;
        return status(1, "Password changed.");
    }

    // ---------------------------------------------------------------- catalogue

    synchronized JsonObject categories(String lang) {
        JsonArray list = new JsonArray();
        for (Category c : categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", text(c.name, lang));
            o.addProperty("image", url(c.image));
            list.add(o);
        }
        return data(status(1, null), list);
    }

    /** category_id "0" all products, "-1" those on offer, else that category's. */
    synchronized JsonObject products(String categoryId, String userId, String lang) {
        User asking = userById(userId);
        JsonArray list = new JsonArray();
        String cat = categoryId == null ? "0" : categoryId.trim();
        for (Product p : products.values()) {
            boolean wanted;
            if ("0".equals(cat)) {
                wanted = true;
            } else if ("-1".equals(cat)) {
                wanted = "1".equals(p.offer);
            } else {
                wanted = String.valueOf(p.category_id).equals(cat);
            }
            if (wanted) {
                list.add(productJson(p, lang, asking, false));
            }
        }
        return data(status(1, null), list);
    }

    /** The starred products on offer; user_id (the home slider sends the stored one) sets favourite. */
    synchronized JsonObject staredOffers(String lang, String userId) {
        User asking = userById(userId);
        JsonArray list = new JsonArray();
        for (Product p : products.values()) {
            if (p.stared && "1".equals(p.offer)) {
                list.add(productJson(p, lang, asking, false));
            }
        }
        return data(status(1, null), list);
    }

    synchronized JsonObject settings(String lang) {
        Map<String, String> s = settings.get(lang(lang));
        if (s == null) {
            s = settings.get("en");
        }
        JsonObject o = new JsonObject();
        for (String key : new String[]{"phone", "mail", "whatsapp", "instagram_link", "phtwitter_linkone",
                "facebook_link", "about", "polices", "shippingfees"}) {
            o.addProperty(key, s == null ? "" : orEmpty(s.get(key)));
        }
        return data(status(1, null), o);
    }

    // ---------------------------------------------------------------- favourites

    synchronized JsonObject setFavourite(String productId, String userId) {
        User u = userById(userId);
        if (u == null) {
            return status(2, "Log in to keep favourites.");
        }
        Integer pid = parseId(productId);
        if (pid == null || !products.containsKey(pid)) {
            return status(0, "Product not found.");
        }
        Set<Integer> set = favouritesOf(u.id);
        if (set.remove(pid)) {
            return status(1, "Removed from favourites.");
        }
        set.add(pid);
        return status(1, "Added to favourites.");
    }

    synchronized JsonObject favourites(String lang, String userId) {
        User u = userById(userId);
        if (u == null) {
            return data(status(0, "User not found."), new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (int pid : favouritesOf(u.id)) {
            Product p = products.get(pid);
            if (p != null) {
                list.add(productJson(p, lang, u, true));
            }
        }
        return data(status(1, null), list);
    }

    // ---------------------------------------------------------------- orders

    /** POST create_order, body: the app's CartToSend as JSON. */
    synchronized JsonObject createOrder(JsonObject cart) {
        if (cart == null) {
            return status(2, "The order is missing.");
        }
        User u = userById(str(cart, "user_id"));
        if (u == null) {
            return status(2, "User not found.");
        }
        if (u.blocked) {
            return status(0, "Your account is blocked. Please contact us.");
        }
        JsonElement items = cart.get("products");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return status(2, "The order has no products.");
        }
        Order o = new Order();
        for (JsonElement e : items.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                return status(2, "Malformed product line.");
            }
            JsonObject line = e.getAsJsonObject();
            Integer pid = parseId(str(line, "product_id"));
            if (pid == null || !products.containsKey(pid)) {
                return status(2, "Unknown product " + str(line, "product_id") + ".");
            }
            OrderItem item = new OrderItem();
            item.product_id = pid;
            item.quant = orEmpty(str(line, "amount"));
            item.price = orEmpty(str(line, "price"));
            o.products.add(item);
        }
        int maxId = 0;
        for (Order existing : orders) {
            maxId = Math.max(maxId, existing.id);
        }
        o.id = maxId + 1;
        o.order_nom = String.valueOf(1000 + o.id);
        o.user_id = u.id;
        o.status = "1";
        o.created_at = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
        o.total_price = orEmpty(str(cart, "total_price"));
        o.phone = orEmpty(str(cart, "phone"));
        o.city = orEmpty(str(cart, "city"));
        o.type_build = orEmpty(str(cart, "type_build"));
        o.group_nom = orEmpty(str(cart, "group_nom"));
        o.villa_nom = orEmpty(str(cart, "villa_nom"));
        o.building_nom = orEmpty(str(cart, "building_nom"));
        o.flat_nom = orEmpty(str(cart, "flat_nom"));
        o.full_address = u.full_address;
        orders.add(o);
        JsonObject d = new JsonObject();
        d.addProperty("id", o.id);
        d.addProperty("order_nom", o.order_nom);
        return data(status(1, "Order received."), d);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** The user's orders, newest first, each with its product images. */
    synchronized JsonObject orders(String userId) {
        User u = userById(userId);
        if (u == null) {
            return data(status(0, "User not found."), new JsonArray());
        }
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) {
            if (o.user_id == u.id) {
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (Order o : mine) {
            JsonObject order = new JsonObject();
            order.addProperty("id", o.id);
            order.addProperty("order_nom", o.order_nom);
            order.addProperty("status", o.status);
            order.addProperty("created_at", o.created_at);
            order.addProperty("city", o.city);
            order.addProperty("type_build", o.type_build);
            order.addProperty("group_nom", o.group_nom);
            order.addProperty("flat_nom", o.flat_nom);
            order.addProperty("building_nom", o.building_nom);
            order.addProperty("villa_nom", o.villa_nom);
            order.addProperty("total_price", o.total_price);
            order.addProperty("full_address", o.full_address);
            JsonArray images = new JsonArray();
            for (OrderItem item : o.products) {
                Product p = products.get(item.product_id);
                if (p != null) {
                    images.add(url(p.image));
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("products_images", images);
            entry.add("order", order);
            list.add(entry);
        }
        return data(status(1, null), list);
    }

    /** Each product of the order: the price paid, the amount and the order owner's own rating. */
    synchronized JsonObject orderDetails(String lang, String orderId) {
        Integer id = parseId(orderId);
        Order order = null;
        for (Order o : orders) {
            if (id != null && o.id == id) {
                order = o;
            }
        }
        if (order == null) {
            return data(status(0, "Order not found."), new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (OrderItem item : order.products) {
            Product p = products.get(item.product_id);
            Comment mine = commentOf(item.product_id, order.user_id);
            JsonObject o = new JsonObject();
            o.addProperty("product_id", String.valueOf(item.product_id));
            o.addProperty("name", p == null ? "" : text(p.name, lang));
            o.addProperty("image", p == null ? "" : url(p.image));
            o.addProperty("price", item.price);
            o.addProperty("discount_pric", "");
            o.addProperty("quant", item.quant);
            o.addProperty("comment", mine == null ? "" : orEmpty(mine.comment));
            float rate = 0;
            if (mine != null) {
                try {
                    rate = Float.parseFloat(mine.rate);
                } catch (NumberFormatException ignored) {
                    rate = 0;
                }
            }
            o.addProperty("rate", rate);
            list.add(o);
        }
        return data(status(1, null), list);
    }

    // ---------------------------------------------------------------- comments

    private Comment commentOf(int productId, int userId) {
        for (Comment c : comments) {
            if (c.product_id == productId && c.user_id == userId) {
                return c;
            }
        }
        return null;
    }

    /** Stores (or replaces) the user's rate and comment of the product. */
    synchronized JsonObject addComment(String productId, String userId, String rate, String comment) {
        User u = userById(userId);
        if (u == null) {
            return status(0, "User not found.");
        }
        Integer pid = parseId(productId);
        if (pid == null || !products.containsKey(pid)) {
            return status(0, "Product not found.");
        }
        double value;
        try {
            value = Double.parseDouble(rate == null ? "" : rate.trim());
        } catch (NumberFormatException e) {
            return status(0, "The rate must be a number from 1 to 5.");
        }
        if (value <= 0 || value > 5) {
            return status(0, "The rate must be a number from 1 to 5.");
        }
        if (blank(comment)) {
            return status(0, "The comment is required.");
        }
        Comment c = commentOf(pid, u.id);
        if (c == null) {
            c = new Comment();
            c.product_id = pid;
            c.user_id = u.id;
            comments.add(c);
        }
        c.rate = rate.trim();
        c.comment = comment;
        JsonObject d = new JsonObject();
        d.addProperty("product_id", String.valueOf(pid));
        d.addProperty("user_id", String.valueOf(u.id));
        d.addProperty("rate", c.rate);
        d.addProperty("comment", c.comment);
        return data(status(1, "Thank you for your rating."), d);
    }

    /** The product's rates: user name, image, comment and rate. */
    synchronized JsonObject rates(String productId) {
        Integer pid = parseId(productId);
        if (pid == null || !products.containsKey(pid)) {
            return data(status(0, "Product not found."), new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (Comment c : comments) {
            if (c.product_id != pid) {
                continue;
            }
            User u = users.get(c.user_id);
            JsonObject rate = new JsonObject();
            rate.addProperty("rate", c.rate);
            rate.addProperty("comment", c.comment);
            rate.addProperty("user_image", u == null ? "" : url(u.image));
            JsonObject entry = new JsonObject();
            entry.addProperty("user_name", u == null ? "" : u.name);
            entry.add("rate", rate);
            list.add(entry);
        }
        return data(status(1, null), list);
    }

    // ---------------------------------------------------------------- messages

    /** Stores a contact message; the app reads status as the text "true". */
    synchronized JsonObject sendMessage(String name, String email, String message, String type) {
        JsonObject reply = new JsonObject();
        if (blank(name) || blank(email) || blank(message)) {
            reply.addProperty("status", "false");
            reply.addProperty("message", "Name, mail and message are required.");
            return reply;
        }
        messages.add(new ContactMessage(name, email, message, orEmpty(type)));
        reply.addProperty("status", "true");
        reply.addProperty("message", "Thank you for your message.");
        return reply;
    }

    // ---------------------------------------------------------------- for tests

    /** The user with that phone (with or without its leading 0), or null. */
    public synchronized User userByPhoneNumber(String phone) {
        return userByPhone(phone);
    }

    /** The user with that id, or null. */
    public synchronized User user(int id) {
        return users.get(id);
    }

    /** A copy of all orders, oldest first. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** A copy of all comments. */
    public synchronized List<Comment> comments() {
        return new ArrayList<>(comments);
    }

    /** A copy of the contact messages received, oldest first. */
    public synchronized List<ContactMessage> messages() {
        return new ArrayList<>(messages);
    }

    /** The ids of the user's favourite products, in the order they were added. */
    public synchronized List<Integer> favouriteIds(int userId) {
        return new ArrayList<>(favouritesOf(userId));
    }

    /** Blocks or unblocks a user. */
    public synchronized void setBlocked(int userId, boolean blocked) {
        User u = users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        u.blocked = blocked;
    }

    /** Sets an order's status: "1" in progress, "2" delivered, "3" refused. */
    public synchronized void setOrderStatus(int orderId, String status) {
        for (Order o : orders) {
            if (o.id == orderId) {
                o.status = status;
                return;
            }
        }
        throw new IllegalArgumentException("no order " + orderId);
    }

    /** Puts a product on offer at the discount price, or takes it off offer (discount null). */
    public synchronized void setOffer(int productId, String discountPrice) {
        Product p = products.get(productId);
        if (p == null) {
            throw new IllegalArgumentException("no product " + productId);
        }
        p.offer = discountPrice == null ? "0" : "1";
        p.discount_price = discountPrice == null ? "" : discountPrice;
    }

    /** Changes one settings value ("phtwitter_linkone", "about", ...) of a language. */
    public synchronized void setSetting(String lang, String key, String value) {
        Map<String, String> s = settings.get(lang(lang));
        if (s == null) {
            s = new LinkedHashMap<>();
            settings.put(lang(lang), s);
        }
        s.put(key, value);
    }

    /** A settings value of a language as the server sends it. */
    public synchronized String setting(String lang, String key) {
        Map<String, String> s = settings.get(lang(lang));
        return s == null ? null : s.get(key);
    }
}
