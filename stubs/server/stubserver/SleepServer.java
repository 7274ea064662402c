/*
 * Stand-in for the app's own servers, which cannot be had here: the sleep API (users, sessions,
 * buildings, building-type orders, rerolls, achievements, circles, wonders, towns, revenue,
 * receipts, logs, avatars, device tokens, Intercom hash), the S3-style JSON catalogues and the
 * helpdesk feedback server, all on one base URL on 127.0.0.1. It keeps what the app sends in
 * memory and computes every answer from that state. The catalogues are the *.json files beside
 * this class (achievements.json holds the achievement rules and is not served).
 *
 * Paths, relative to the base URL (bodies as the app's models write them):
 *   POST users {user:{email,password,name}} sign-up, 422 if taken/blank | POST sessions (same body)
 *   sign-in, 403 on a wrong password | DELETE sessions sign-out. Both set the session cookie
 *   "_sleep_session"; other API calls without a live session answer 403.
 *   POST password_resets {email} (404 if no such user; the code it would e-mail is printed) |
 *   PUT password_resets/{code} {password} (404 on a wrong or used code)
 *   GET users/{id} | PUT users/{id}?no_render=true {user:{...}} | PUT users/{id} multipart part
 *   "user[avatar]" -> user + avatar_url | GET avatars/{id}.jpg | PUT users/{id}/device_token |
 *   GET users/{id}/intercom_hash -> {hash}
 *   GET buildings?from_updated_at= -> {buildings,updated_at} | POST buildings {building:{...}}
 *   (287 + server copy when a building with the same sleep_time and wake_time is there) |
 *   PUT buildings/{id} | PUT buildings/{id}/rerandom (costs REROLL_COST coins, 402 if short) |
 *   PUT buildings/{id}/rerandom_by_rewarded_ad -> {coin,ticket,balance,building_type_id}
 *   GET building_types/seen | GET decoration_types/seen (those placed in the user's towns) | PUT unlocks/{forest,star}_building_type (422 if done) |
 *   POST building_type_orders?building_type_gid= (gid>0: pay its price, direct; else a ticket,
 *   lottery) | DELETE building_type_orders/{id} (refund; 404 if gone)
 *   GET achievements?judge= | PUT achievements/{id}/unlock | PUT achievements/{id}/claim
 *   GET circles (inviting me) | GET circles/mine (204 if none) | POST circles {circle:{...}} |
 *   POST circles/break_streak | POST circles/{id}/participations {email} |
 *   PUT circles/{id}/participations/{pid}/accept | GET wonders?from_updated_at= |
 *   GET towns?from_updated_at= | GET revenues | POST revenues/claim (422 if nothing) |
 *   POST receipts {user_id,remember_token,receipt} | POST receipts/restore
 *   {device_token,order_id,email,receipt} (404 wrong, 410 after MAX_RESTORES) | POST logs
 *   GET {catalogue}.json and {catalogue}-{gzip,backup,...}.json (each image_url, a picture beside
 *   this class, answered as its address here) | GET pictures/{name}.png (those pictures)
 *   Feedback: GET/POST feedbacks, GET/POST feedbacks/{id}/replies, with project_id, user_id and
 *   authenticate_token (the user's remember_token); an empty message answers 422.
 * JSON fields: user {id,name,email,avatar,coin,ticket,remember_token,referral_code,next_building
 *   {order_id,gid,order_type direct|lottery},max_revenue_amount,max_tax_amount,cumulated_days,
 *   max_continuous_built_days,latest_ticket_issued_date,show_social_sleeping_status, and the settings
 *   sent}; building {id,building_type_gid,is_success,sleep_time,wake_time,updated_at, and the rest
 *   sent}; achievement {id,progress,target,reward,state locked|unlocked|claimed}; order {id,
 *   building_type_gid,order_type,price,coin,ticket}; revenue {revenue_available,boost,
 *   max_revenue_amount}; circle {id,title,bed_hour,bed_minute,wake_hour,wake_minute,owner_id};
 *   participation {id,circle_id,user_id,state}; {will_break_streak}; receipt {receipt_token,
 *   receipts}; reply {id,content,author_name,author_avatar,updated_at}. Times are UTC
 *   yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. A successful new building earns a ticket and fulfils an open
 *   order of its type; revenue is each successful building's type revenue once (revenue_available
 *   before the boost, the claim pays it times the boost).
 * Start: SleepServer.start(port) (0 = a free port), baseUrl(), stop(); or main [port].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SleepServer {
    static final String COOKIE = "_sleep_session";
    static final int REROLL_COST = 10;
    static final int MAX_RESTORES = 3;
    static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    static final String[] CATALOGUES = {"building_types", "block_types", "decoration_types", "wonder_types", "cloud_config"};
    static final Map<String, Integer> UNLOCKS = Map.of("forest_building_type", 47, "star_building_type", 48);
    static final Pattern CATALOGUE = Pattern.compile("([a-z_]+?)(-[a-z]+)?\\.json");
    static final String JSON = "application/json; charset=utf-8";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private interface Handler { Reply handle(Req r, User u, int[] ids) throws Exception; }
    private record Route(String method, Pattern path, boolean auth, Handler handler) {}
    private record Reply(int status, String type, byte[] body, String cookie) {}

    private static final class Req {
        String method, path, contentType, cookie;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        JsonObject json() {
            try { return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); }
            catch (RuntimeException e) { return new JsonObject(); }
        }
    }

    private static final class User {
        int id, coin, ticket, avatarVersion;
        String email, salt, hash, token;
        long ticketAt;
        JsonObject settings = new JsonObject(), device = new JsonObject();
        Map<Integer, String> achievements = new HashMap<>();
        Set<Integer> unlocked = new TreeSet<>(), taxed = new HashSet<>();
        byte[] avatar;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final SecureRandom tokens = new SecureRandom();
    private final byte[] secret = new byte[32];
    private final Map<String, String> catalogues = new HashMap<>();
    private final JsonArray buildingTypes, wonderTypes, achievementRules;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, long[]> sessions = new HashMap<>(); // token -> {user id, expiry}
    private final Map<Integer, Integer> resets = new HashMap<>(); // password reset code -> user id
    private final Map<Integer, JsonObject> orders = new HashMap<>(); // user id -> open order
    private final List<JsonObject> buildings = new ArrayList<>(), towns = new ArrayList<>(),
            circles = new ArrayList<>(), participations = new ArrayList<>(), wonders = new ArrayList<>(),
            receipts = new ArrayList<>(), logs = new ArrayList<>(), feedbacks = new ArrayList<>(), replies = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 1;
    private long lastNow;
    private HttpServer http;

    public SleepServer() throws IOException {
        tokens.nextBytes(secret);
        for (String name : CATALOGUES) catalogues.put(name, read(name + ".json"));
        buildingTypes = JsonParser.parseString(catalogues.get("building_types")).getAsJsonArray();
        wonderTypes = JsonParser.parseString(catalogues.get("wonder_types")).getAsJsonArray();
        achievementRules = JsonParser.parseString(read("achievements.json")).getAsJsonArray();

        on("POST", "users", false, this::signUp);
        on("POST", "sessions", false, this::signIn);
        on("DELETE", "sessions", false, (r, u, ids) -> { sessions.remove(r.cookie); return new Reply(204, null, null, COOKIE + "=; Path=/; Max-Age=0"); });
        on("POST", "password_resets", false, this::requestReset);
        on("PUT", "password_resets/#", false, this::resetPassword);
        on("GET", "users/#", true, (r, u, ids) -> self(u, ids[0]) ? json(200, userJson(u)) : status(403));
        on("PUT", "users/#", true, this::updateUser);
        on("PUT", "users/#/device_token", true, (r, u, ids) -> { if (!self(u, ids[0])) return status(403); u.device = r.json(); return status(204); });
        on("GET", "users/#/intercom_hash", true, (r, u, ids) -> self(u, ids[0]) ? json(200, obj("hash", hmac(String.valueOf(u.id)))) : status(403));
        on("GET", "avatars/#\\.jpg", false, (r, u, ids) -> { User a = users.get(ids[0]); return a == null || a.avatar == null ? status(404) : new Reply(200, "image/jpeg", a.avatar, null); });
        on("GET", "buildings", true, (r, u, ids) -> json(200, since(buildings, u, r, "buildings")));
        on("POST", "buildings", true, this::createBuilding);
        on("PUT", "buildings/#", true, this::updateBuilding);
        on("PUT", "buildings/#/rerandom", true, (r, u, ids) -> reroll(u, ids[0], REROLL_COST));
        on("PUT", "buildings/#/rerandom_by_rewarded_ad", true, (r, u, ids) -> reroll(u, ids[0], 0));
        on("GET", "building_types/seen", true, this::seenBuildingTypes);
        on("GET", "decoration_types/seen", true, this::seenDecorationTypes);
        on("PUT", "unlocks/(forest_building_type|star_building_type)", true, this::unlock);
        on("POST", "building_type_orders", true, this::createOrder);
        on("DELETE", "building_type_orders/#", true, this::deleteOrder);
        on("GET", "achievements", true, this::achievements);
        on("PUT", "achievements/#/unlock", true, this::unlockAchievement);
        on("PUT", "achievements/#/claim", true, this::claimAchievement);
        on("GET", "circles", true, this::invitingCircles);
        on("GET", "circles/mine", true, (r, u, ids) -> { JsonObject c = circleOf(u.id); return c == null ? status(204) : json(200, c); });
        on("POST", "circles", true, this::createCircle);
        on("POST", "circles/break_streak", true, this::breakStreak);
        on("POST", "circles/#/participations", true, this::invite);
        on("PUT", "circles/#/participations/#/accept", true, this::accept);
        on("GET", "wonders", true, (r, u, ids) -> json(200, since(wondersOf(u), null, r, "wonders")));
        on("GET", "towns", true, (r, u, ids) -> json(200, since(towns, u, r, "towns")));
        on("GET", "revenues", true, (r, u, ids) -> json(200, obj("revenue_available", available(u), "boost", boost(u), "max_revenue_amount", maxRevenue(u))));
        on("POST", "revenues/claim", true, this::claimRevenue);
        on("POST", "receipts", false, this::uploadReceipt);
        on("POST", "receipts/restore", false, this::restoreReceipt);
        on("POST", "logs", false, this::uploadLog);
        on("GET", "feedbacks", false, this::listFeedbacks);
        on("POST", "feedbacks", false, this::postFeedback);
        on("GET", "feedbacks/#/replies", false, this::listReplies);
        on("POST", "feedbacks/#/replies", false, this::postReply);
    }

    public static void main(String[] args) throws IOException {
        SleepServer server = new SleepServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SleepServer listening on " + server.baseUrl());
    }

    public SleepServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** Lets every session run out, as after a long absence: the next API call answers 403. */
    public synchronized void expireSessions() { sessions.values().forEach(s -> s[1] = 0); }

    /** The push token the user's app last sent (PUT users/{id}/device_token): {platform,device_token}. */
    public synchronized JsonObject deviceToken(int userId) { return users.get(userId).device.deepCopy(); }

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replace("#", "(\\d+)")), auth, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply out;
        try (InputStream in = ex.getRequestBody()) {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                r.query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
                if (c.trim().startsWith(COOKIE + "=")) r.cookie = c.trim().substring(COOKIE.length() + 1);
            }
            r.body = in.readAllBytes();
            synchronized (this) { out = route(r); }
        } catch (Exception e) {
            out = json(500, obj("error", String.valueOf(e)));
        }
        if (out.type() != null) ex.getResponseHeaders().set("Content-Type", out.type());
        if (out.cookie() != null) ex.getResponseHeaders().add("Set-Cookie", out.cookie());
        byte[] body = out.body() == null ? new byte[0] : out.body();
        ex.sendResponseHeaders(out.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private Reply route(Req r) throws Exception {
        Matcher c = CATALOGUE.matcher(r.path);
        // Only the name before any suffix is matched, so building_types-gzip.json,
        // building_types-backup.json and building_types.json all get the same catalogue, where S3
        // answers each key with the object stored under that key.
        if (r.method.equals("GET") && c.matches() && catalogues.containsKey(c.group(1))) {
            return json(200, catalogue(c.group(1)));
        }
        if (r.method.equals("GET") && r.path.matches("pictures/[a-z0-9_]+\\.png")) {
            try (InputStream in = SleepServer.class.getResourceAsStream(r.path.substring("pictures/".length()))) {
                return in == null ? status(404) : new Reply(200, "image/png", in.readAllBytes(), null);
            }
        }
        for (Route route : routes) {
            Matcher m = route.path().matcher(r.path);
            if (!m.matches() || !route.method().equals(r.method)) continue;
            int[] ids = new int[m.groupCount()];
            for (int i = 0; i < ids.length; i++) ids[i] = m.group(i + 1).matches("\\d+") ? Integer.parseInt(m.group(i + 1)) : 0;
            User u = sessionUser(r.cookie);
            if (route.auth() && u == null) return json(403, obj("error", "session expired"));
            return route.handler().handle(r, u, ids);
        }
        return status(404);
    }

    /** A catalogue as served: the picture each entry names (image_url) as its address on this server. */
    private JsonElement catalogue(String name) {
        JsonElement out = JsonParser.parseString(catalogues.get(name));
        if (out.isJsonArray()) for (JsonElement e : out.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("image_url")) o.addProperty("image_url", baseUrl() + "pictures/" + str(o, "image_url"));
        }
        return out;
    }

    // ---- users and sessions

    private Reply signUp(Req r, User none, int[] ids) throws Exception {
        JsonObject in = sub(r.json(), "user");
        String email = str(in, "email"), password = str(in, "password");
        if (email.isBlank() || password.isEmpty() || byEmail(email) != null) return json(422, obj("error", "email taken or blank"));
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.salt = token();
        u.hash = sha(u.salt + password);
        u.token = token();
        u.settings.addProperty("name", in.has("name") ? str(in, "name") : email.substring(0, Math.max(0, email.indexOf('@'))));
        users.put(u.id, u);
        return newSession(201, u);
    }

    private Reply signIn(Req r, User none, int[] ids) throws Exception {
        JsonObject in = sub(r.json(), "user");
        User u = byEmail(str(in, "email"));
        if (u == null || !u.hash.equals(sha(u.salt + str(in, "password")))) return json(403, obj("error", "wrong email or password"));
        return newSession(200, u);
    }

    private Reply requestReset(Req r, User none, int[] ids) {
        User u = byEmail(str(r.json(), "email"));
        if (u == null) return status(404);
        resets.values().remove(u.id);
        int code = 100000 + random.nextInt(900000);
        resets.put(code, u.id);
        System.out.println("SleepServer: password reset code for " + u.email + ": " + code);
        return status(204);
    }

    private Reply resetPassword(Req r, User none, int[] ids) throws Exception {
        Integer id = resets.get(ids[0]);
        String password = str(r.json(), "password");
        if (id == null || password.isEmpty()) return status(id == null ? 404 : 422);
        resets.remove(ids[0]);
        users.get(id).hash = sha(users.get(id).salt + password);
        return status(204);
    }

    private Reply newSession(int status, User u) {
        String t = token();
        sessions.put(t, new long[]{u.id, System.currentTimeMillis() + SESSION_MILLIS});
        return new Reply(status, JSON, gson.toJson(userJson(u)).getBytes(StandardCharsets.UTF_8), COOKIE + "=" + t + "; Path=/; HttpOnly");
    }

    private User sessionUser(String t) {
        long[] s = t == null ? null : sessions.get(t);
        return s == null || s[1] < System.currentTimeMillis() ? null : users.get((int) s[0]);
    }

    private Reply updateUser(Req r, User u, int[] ids) {
        if (!self(u, ids[0])) return status(403);
        if (r.contentType.startsWith("multipart/")) {
            byte[] avatar = part(r, "user[avatar]");
            if (avatar == null || avatar.length == 0) return json(422, obj("error", "no avatar"));
            u.avatar = avatar;
            u.avatarVersion++;
            JsonObject out = userJson(u);
            out.addProperty("avatar_url", out.get("avatar").getAsString());
            return json(200, out);
        }
        sub(r.json(), "user").entrySet().forEach(e -> u.settings.add(e.getKey(), e.getValue()));
        return "true".equals(r.query.get("no_render")) ? status(204) : json(200, userJson(u));
    }

    private JsonObject userJson(User u) {
        JsonObject o = u.settings.deepCopy();
        if (!o.has("show_social_sleeping_status")) o.addProperty("show_social_sleeping_status", false);
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("coin", u.coin);
        o.addProperty("ticket", u.ticket);
        o.addProperty("remember_token", u.token);
        o.addProperty("referral_code", Integer.toString(1000 + u.id, 36).toUpperCase());
        if (u.avatar != null) o.addProperty("avatar", baseUrl() + "avatars/" + u.id + ".jpg?v=" + u.avatarVersion);
        if (u.ticketAt > 0) o.addProperty("latest_ticket_issued_date", ISO.format(Instant.ofEpochMilli(u.ticketAt)));
        o.addProperty("cumulated_days", successes(u.id).size());
        o.addProperty("max_continuous_built_days", streak(u.id));
        o.addProperty("max_revenue_amount", maxRevenue(u));
        o.addProperty("max_tax_amount", maxRevenue(u));
        JsonObject order = orders.get(u.id);
        if (order != null) o.add("next_building", obj("order_id", order.get("id").getAsInt(), "gid", order.get("building_type_gid").getAsInt(), "order_type", str(order, "order_type")));
        return o;
    }

    // ---- buildings, rerolls and building-type orders

    private Reply createBuilding(Req r, User u, int[] ids) {
        JsonObject b = sub(r.json(), "building");
        for (JsonObject old : buildings) {
            if (old.get("user_id").getAsInt() == u.id && b.has("wake_time") && b.get("wake_time").equals(old.get("wake_time"))
                    && String.valueOf(b.get("sleep_time")).equals(String.valueOf(old.get("sleep_time")))) return json(287, old);
        }
        b.addProperty("id", nextId++);
        b.addProperty("user_id", u.id);
        b.addProperty("created_at", ISO.format(Instant.ofEpochMilli(now())));
        b.addProperty("updated_at", str(b, "created_at"));
        buildings.add(b);
        if (success(b)) {
            u.ticket++;
            u.ticketAt = now();
            JsonObject order = orders.get(u.id);
            if (order != null && order.get("building_type_gid").getAsInt() == num(b, "building_type_gid")) orders.remove(u.id);
        }
        return json(201, b);
    }

    private Reply updateBuilding(Req r, User u, int[] ids) {
        JsonObject b = find(buildings, ids[0]);
        if (b == null) return status(404);
        if (b.get("user_id").getAsInt() != u.id) return status(403);
        sub(r.json(), "building").entrySet().forEach(e -> { if (!Set.of("id", "user_id", "created_at").contains(e.getKey())) b.add(e.getKey(), e.getValue()); });
        b.addProperty("updated_at", ISO.format(Instant.ofEpochMilli(now())));
        return json(200, b);
    }

    private Reply reroll(User u, int id, int cost) {
        JsonObject b = find(buildings, id);
        if (b == null) return status(404);
        if (b.get("user_id").getAsInt() != u.id) return status(403);
        if (u.coin < cost) return json(402, obj("error", "not enough coins"));
        int gid = pickType(num(b, "building_type_gid"));
        u.coin -= cost;
        b.addProperty("building_type_gid", gid);
        b.addProperty("updated_at", ISO.format(Instant.ofEpochMilli(now())));
        return json(200, balance(u, gid));
    }

    /** A building type drawn by chance weight, other than {@code except}. */
    private int pickType(int except) {
        List<JsonObject> pool = new ArrayList<>();
        int total = 0;
        for (JsonElement e : buildingTypes) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "chance") > 0 && num(t, "gid") != except) { pool.add(t); total += num(t, "chance"); }
        }
        int roll = random.nextInt(Math.max(1, total));
        for (JsonObject t : pool) if ((roll -= num(t, "chance")) < 0) return num(t, "gid");
        return except;
    }

    private Reply seenBuildingTypes(Req r, User u, int[] ids) {
        Set<Integer> seen = new TreeSet<>(u.unlocked);
        for (JsonObject b : buildings) if (b.get("user_id").getAsInt() == u.id) seen.add(num(b, "building_type_gid"));
        return json(200, gson.toJsonTree(seen));
    }

    private Reply seenDecorationTypes(Req r, User u, int[] ids) {
        Set<Integer> seen = new TreeSet<>();
        for (JsonObject t : towns) {
            if (num(t, "user_id") != u.id || !t.has("blocks")) continue;
            for (JsonElement b : t.getAsJsonArray("blocks")) {
                JsonObject block = b.getAsJsonObject();
                if (!block.has("placements")) continue;
                for (JsonElement p : block.getAsJsonArray("placements")) {
                    JsonObject placement = p.getAsJsonObject();
                    if ("DecorationType".equalsIgnoreCase(str(placement, "placeable_type"))) seen.add(num(placement, "placeable_gid"));
                }
            }
        }
        return json(200, gson.toJsonTree(seen));
    }

    private Reply unlock(Req r, User u, int[] ids) {
        return u.unlocked.add(UNLOCKS.get(r.path.substring("unlocks/".length()))) ? status(204) : json(422, obj("error", "already unlocked"));
    }

    private Reply createOrder(Req r, User u, int[] ids) {
        if (orders.containsKey(u.id)) return json(422, obj("error", "an order is open"));
        int gid = Integer.parseInt(r.query.getOrDefault("building_type_gid", "0"));
        JsonObject order = obj("id", nextId++, "building_type_gid", gid, "order_type", gid > 0 ? "direct" : "lottery", "price", 0);
        if (gid > 0) {
            JsonObject type = find(buildingTypes, gid, "gid");
            if (type == null) return status(404);
            if (u.coin < num(type, "price")) return json(402, obj("error", "not enough coins"));
            u.coin -= num(type, "price");
            order.addProperty("price", num(type, "price"));
        } else {
            if (u.ticket < 1) return json(402, obj("error", "no ticket"));
            u.ticket--;
            order.addProperty("building_type_gid", pickType(0));
        }
        orders.put(u.id, order);
        JsonObject out = order.deepCopy();
        out.addProperty("coin", u.coin);
        out.addProperty("ticket", u.ticket);
        return json(201, out);
    }

    private Reply deleteOrder(Req r, User u, int[] ids) {
        JsonObject order = orders.get(u.id);
        if (order == null || order.get("id").getAsInt() != ids[0]) return status(404);
        orders.remove(u.id);
        if ("direct".equals(str(order, "order_type"))) u.coin += num(order, "price"); else u.ticket++;
        return json(200, balance(u, order.get("building_type_gid").getAsInt()));
    }

    private JsonObject balance(User u, int gid) {
        return obj("coin", u.coin, "ticket", u.ticket, "balance", u.coin, "building_type_id", gid);
    }

    // ---- achievements

    private Reply achievements(Req r, User u, int[] ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : achievementRules) {
            JsonObject rule = e.getAsJsonObject();
            int id = num(rule, "id"), progress = progress(u, rule);
            if ("true".equals(r.query.get("judge")) && !"event".equals(str(rule, "counts")) && progress >= num(rule, "target")) u.achievements.putIfAbsent(id, "unlocked");
            out.add(obj("id", id, "progress", progress, "target", num(rule, "target"), "reward", num(rule, "reward"), "state", u.achievements.getOrDefault(id, "locked")));
        }
        return json(200, out);
    }

    private Reply unlockAchievement(Req r, User u, int[] ids) {
        JsonObject rule = find(achievementRules, ids[0], "id");
        if (rule == null) return status(404);
        if (u.achievements.containsKey(ids[0])) return status(204);
        if (!"event".equals(str(rule, "counts")) && progress(u, rule) < num(rule, "target")) return json(422, obj("error", "not reached"));
        u.achievements.put(ids[0], "unlocked");
        return status(204);
    }

    private Reply claimAchievement(Req r, User u, int[] ids) {
        JsonObject rule = find(achievementRules, ids[0], "id");
        if (rule == null) return status(404);
        if (!"unlocked".equals(u.achievements.get(ids[0]))) return json(422, obj("error", "not claimable"));
        u.achievements.put(ids[0], "claimed");
        u.coin += num(rule, "reward");
        return status(204);
    }

    private int progress(User u, JsonObject rule) {
        switch (str(rule, "counts")) {
            case "built": return successes(u.id).size();
            case "streak": return streak(u.id);
            default: return u.achievements.containsKey(num(rule, "id")) ? 1 : 0;
        }
    }

    private List<JsonObject> successes(int userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : buildings) if (b.get("user_id").getAsInt() == userId && success(b)) out.add(b);
        return out;
    }

    /** The longest run of consecutive (UTC) days with a successful night, by wake_time. */
    private int streak(int userId) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (JsonObject b : successes(userId)) {
            long t = millis(b.get("wake_time"));
            if (t != Long.MIN_VALUE) days.add(Instant.ofEpochMilli(t).atZone(ZoneOffset.UTC).toLocalDate());
        }
        int best = 0, run = 0;
        LocalDate prev = null;
        for (LocalDate d : days) {
            run = prev != null && prev.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            prev = d;
        }
        return best;
    }

    // ---- revenue (tax): each successful building yields its type's revenue once, times the boost

    private int revenue(JsonObject b) {
        JsonObject type = find(buildingTypes, num(b, "building_type_gid"), "gid");
        return type == null ? 0 : num(type, "revenue");
    }

    private int maxRevenue(User u) {
        return successes(u.id).stream().mapToInt(this::revenue).sum();
    }

    private double boost(User u) {
        return 1 + 0.1 * Math.min(5, streak(u.id));
    }

    // before the boost, as the app reads revenue_available; a claim pays it times the boost
    private int available(User u) {
        return successes(u.id).stream().filter(b -> !u.taxed.contains(num(b, "id"))).mapToInt(this::revenue).sum();
    }

    private Reply claimRevenue(Req r, User u, int[] ids) {
        int amount = (int) (available(u) * boost(u));
        if (amount <= 0) return json(422, obj("error", "nothing to collect"));
        u.coin += amount;
        successes(u.id).forEach(b -> u.taxed.add(num(b, "id")));
        return json(200, balance(u, 0));
    }

    // ---- circles and wonders

    private JsonObject circleOf(int userId) {
        for (JsonObject p : participations) {
            if (num(p, "user_id") == userId && "accepted".equals(str(p, "state"))) return find(circles, num(p, "circle_id"));
        }
        return null;
    }

    private Reply invitingCircles(Req r, User u, int[] ids) {
        JsonArray out = new JsonArray();
        for (JsonObject p : participations) if (num(p, "user_id") == u.id && "invited".equals(str(p, "state"))) out.add(find(circles, num(p, "circle_id")));
        return json(200, out);
    }

    private Reply createCircle(Req r, User u, int[] ids) {
        JsonObject c = sub(r.json(), "circle");
        if (str(c, "title").isBlank()) return json(422, obj("error", "title is blank"));
        participations.removeIf(p -> num(p, "user_id") == u.id && "accepted".equals(str(p, "state")));
        c.addProperty("id", nextId++);
        c.addProperty("owner_id", u.id);
        circles.add(c);
        participations.add(obj("id", nextId++, "circle_id", num(c, "id"), "user_id", u.id, "state", "accepted"));
        JsonObject type = wonderTypes.get(0).getAsJsonObject();
        wonders.add(obj("id", nextId++, "circle_id", num(c, "id"), "wonder_type_gid", num(type, "gid"), "goal", 7 * num(type, "phases"), "created", now()));
        return json(201, c);
    }

    private Reply breakStreak(Req r, User u, int[] ids) {
        JsonObject c = circleOf(u.id);
        boolean breaks = false;
        for (JsonObject w : wondersOf(u)) breaks |= c != null && num(w, "circle_id") == num(c, "id") && num(w, "progress") > 0;
        return json(200, obj("will_break_streak", breaks));
    }

    private Reply invite(Req r, User u, int[] ids) {
        JsonObject c = circleOf(u.id);
        if (c == null || num(c, "id") != ids[0]) return status(403);
        User other = byEmail(str(r.json(), "email"));
        if (other == null) return status(404);
        JsonObject p = obj("id", nextId++, "circle_id", ids[0], "user_id", other.id, "state", "invited");
        participations.add(p);
        return json(201, p);
    }

    private Reply accept(Req r, User u, int[] ids) {
        JsonObject p = find(participations, ids[1]);
        if (p == null || num(p, "user_id") != u.id || num(p, "circle_id") != ids[0] || !"invited".equals(str(p, "state"))) return status(404);
        participations.removeIf(o -> o != p && num(o, "user_id") == u.id && ("accepted".equals(str(o, "state")) || num(o, "circle_id") == ids[0]));
        p.addProperty("state", "accepted");
        return json(200, p);
    }

    /** Wonders of the user's circle; progress counts the members' successful nights since it began. */
    private List<JsonObject> wondersOf(User u) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject c = circleOf(u.id);
        for (JsonObject w : wonders) {
            if (c == null || num(w, "circle_id") != num(c, "id")) continue;
            long created = w.get("created").getAsLong(), updated = created, completed = 0;
            int progress = 0, goal = num(w, "goal");
            for (JsonObject b : buildings) {
                long at = millis(b.get("created_at"));
                if (!success(b) || at < created || progress >= goal || !c.equals(circleOf(num(b, "user_id")))) continue;
                progress++;
                updated = Math.max(updated, at);
                if (progress == goal) completed = at;
            }
            JsonObject o = obj("id", num(w, "id"), "circle_id", num(c, "id"), "circle_title", str(c, "title"), "wonder_type_gid", num(w, "wonder_type_gid"),
                    "goal", goal, "progress", progress, "created_at", ISO.format(Instant.ofEpochMilli(created)), "updated_at", ISO.format(Instant.ofEpochMilli(updated)),
                    "sleep_goal_hour", num(c, "bed_hour"), "sleep_goal_minute", num(c, "bed_minute"), "wake_goal_hour", num(c, "wake_hour"), "wake_goal_minute", num(c, "wake_minute"));
            if (completed > 0) o.addProperty("completed_at", ISO.format(Instant.ofEpochMilli(completed)));
            out.add(o);
        }
        return out;
    }

    /** {key: the user's items updated after from_updated_at, updated_at: the newest time seen}. */
    private JsonObject since(List<JsonObject> items, User owner, Req r, String key) {
        long from = millis(r.query.containsKey("from_updated_at") ? gson.toJsonTree(r.query.get("from_updated_at")) : null), newest = Math.max(0, from);
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            if (owner != null && num(o, "user_id") != owner.id) continue;
            long at = millis(o.get("updated_at"));
            newest = Math.max(newest, at);
            if (at > from) out.add(o);
        }
        return obj(key, out, "updated_at", ISO.format(Instant.ofEpochMilli(newest)));
    }

    // ---- receipts and logs

    private Reply uploadReceipt(Req r, User none, int[] ids) {
        JsonObject in = r.json();
        User u = users.get(num(in, "user_id"));
        if (u == null || !u.token.equals(str(in, "remember_token"))) return json(403, obj("error", "unknown user"));
        if (str(in, "receipt").isBlank()) return json(422, obj("error", "no receipt"));
        for (JsonObject old : receipts) if (str(old, "receipt").equals(str(in, "receipt"))) return status(204);
        receipts.add(obj("receipt", str(in, "receipt"), "user_id", u.id, "restores", 0));
        return status(204);
    }

    /** Finds a kept receipt by the receipt itself, its order id (Play's "orderId") or its owner's email. */
    private Reply restoreReceipt(Req r, User none, int[] ids) {
        JsonObject in = r.json();
        Set<String> given = new HashSet<>();
        for (String k : new String[]{"order_id", "email", "receipt"}) if (!str(in, k).isBlank()) given.add(str(in, k));
        for (JsonObject k : receipts) {
            String receipt = str(k, "receipt");
            User owner = users.get(num(k, "user_id"));
            String orderId = "";
            try { orderId = str(JsonParser.parseString(receipt).getAsJsonObject(), "orderId"); } catch (RuntimeException notJson) { }
            if (!given.contains(receipt) && !given.contains(orderId) && !given.contains(owner.email)) continue;
            if (num(k, "restores") >= MAX_RESTORES) return json(410, obj("error", "restored too often"));
            k.addProperty("restores", num(k, "restores") + 1);
            JsonArray list = new JsonArray();
            list.add(receipt);
            return json(200, obj("receipt_token", receipt, "receipts", list));
        }
        return json(404, obj("error", "no such order"));
    }

    private Reply uploadLog(Req r, User u, int[] ids) {
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (text.isBlank()) return json(422, obj("error", "empty log"));
        logs.add(obj("user_id", u == null ? 0 : u.id, "log", text));
        return status(204);
    }

    // ---- helpdesk feedback

    /** The user whose remember_token is given, for a project id >= 0; null otherwise. */
    private User feedbackUser(String userId, String token, String projectId) {
        try {
            User u = users.get(Integer.parseInt(userId));
            return u == null || !u.token.equals(token) || Integer.parseInt(projectId) < 0 ? null : u;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User feedbackUser(Req r) {
        return feedbackUser(r.query.get("user_id"), r.query.get("authenticate_token"), r.query.get("project_id"));
    }

    private JsonObject feedbackOf(User u, int id) {
        JsonObject f = find(feedbacks, id);
        return f == null || num(f, "user_id") != u.id ? null : f;
    }

    private Reply listFeedbacks(Req r, User none, int[] ids) {
        User u = feedbackUser(r);
        if (u == null) return status(403);
        JsonArray out = new JsonArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            JsonObject f = feedbacks.get(i);
            if (num(f, "user_id") == u.id && str(f, "project_id").equals(r.query.get("project_id"))) out.add(pick(f, "id", "content", "fb_type", "updated_at"));
        }
        return json(200, out);
    }

    private Reply postFeedback(Req r, User none, int[] ids) {
        JsonObject in = r.json(), f = sub(in, "feedback");
        User u = feedbackUser(str(f, "user_id"), str(in, "authenticate_token"), str(f, "project_id"));
        if (u == null) return status(403);
        if (str(f, "content").isBlank()) return json(422, obj("error", "empty message"));
        f.addProperty("id", nextId++);
        f.addProperty("updated_at", ISO.format(Instant.ofEpochMilli(now())));
        feedbacks.add(f);
        return json(201, pick(f, "id", "content", "fb_type", "updated_at"));
    }

    private Reply listReplies(Req r, User none, int[] ids) {
        User u = feedbackUser(r);
        if (u == null) return status(403);
        if (feedbackOf(u, ids[0]) == null) return status(404);
        JsonArray out = new JsonArray();
        for (JsonObject p : replies) if (num(p, "feedback_id") == ids[0]) out.add(p);
        return json(200, out);
    }

    private Reply postReply(Req r, User none, int[] ids) {
        JsonObject in = r.json();
        User u = feedbackUser(str(in, "user_id"), str(in, "authenticate_token"), str(in, "project_id"));
        if (u == null) return status(403);
        JsonObject f = feedbackOf(u, ids[0]);
        if (f == null) return status(404);
        String content = str(sub(in, "reply"), "content");
        if (content.isBlank()) return json(422, obj("error", "empty message"));
        String at = ISO.format(Instant.ofEpochMilli(now()));
        JsonObject p = obj("id", nextId++, "feedback_id", ids[0], "content", content, "author_name", str(u.settings, "name"),
                "author_avatar", u.avatar == null ? "" : userJson(u).get("avatar").getAsString(), "updated_at", at);
        replies.add(p);
        f.addProperty("updated_at", at);
        return json(201, p);
    }

    // ---- helpers

    private long now() { return lastNow = Math.max(lastNow + 1, System.currentTimeMillis()); }

    private static boolean self(User u, int id) { return u.id == id; }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static boolean success(JsonObject b) {
        JsonElement e = b.get("is_success");
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()));
    }

    /** A time given as ISO-8601 text or epoch milliseconds (seconds below 10^11); MIN_VALUE if none. */
    private static long millis(JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isBlank()) return Long.MIN_VALUE;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsLong() < 100_000_000_000L ? e.getAsLong() * 1000 : e.getAsLong();
        try { return Instant.parse(e.getAsString()).toEpochMilli(); } catch (RuntimeException notIso) { return Long.MIN_VALUE; }
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, int id, String key) {
        for (JsonElement e : list) if (num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject find(List<JsonObject> list, int id) { return find(list, id, "id"); }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (RuntimeException notNumber) { return 0; }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject sub(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k));
        return out;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement j ? j : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply status(int status) { return new Reply(status, null, null, null); }

    /** The bytes of the multipart part with the given name. */
    private static byte[] part(Req r, String name) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) return null;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int at = body.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : body.indexOf("\r\n--" + m.group(1), start + 4);
        return end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private String read(String name) throws IOException {
        try (InputStream in = SleepServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing data file " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String token() {
        byte[] b = new byte[24];
        tokens.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Keyed with the random secret drawn when the server is built, so the hash changes with each
     * server instance and will not match the hash Intercom's identity verification computes with
     * the workspace's own secret.
     */
    private String hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }
}
