/*
 * Stand-in for the LINE Game platform's servers that the game modules call: the auth proxy (/Merge, verify, and in a
 * merge the LINE channel gateway's Chgw/v1 profile and friends of the LINE sign-in stand-in's user), ranking
 * (Ranking/rankingv2), present (Present/1.0), push registration (push/v1/device) and guest auth (guest/addUser,
 * guest/refreshToken). Users, game tokens, scores, presents and push registrations live in memory; every answer is
 * computed from the request and that state. The same routes answer on every port and host (the code switches
 * between http and https per call). setDelayMillis makes every answer late, for the callers' timeout paths.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.Profile;

/**
 * Every map and list here is static, so all StubServer instances this class is registered on share
 * one state, and it lasts only as long as the process; the platform keeps its users, scores and
 * presents stored.
 */
public final class GameEndpoints {

    /** seconds a guest access token lives */
    static final int GUEST_TOKEN_SECONDS = 24 * 60 * 60;

    private static final Gson GSON = new Gson();
    private static final AtomicLong delayMillis = new AtomicLong();
    private static final AtomicInteger serial = new AtomicInteger();

    /** the presents each app offers: contentId -> metadata */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("heart1", "{\"contentId\":\"heart1\",\"sourceType\":\"item\",\"duplicateMinimumIntervalMinutes\":60,"
            + "\"valid\":\"Y\",\"text\":{\"en\":\"a heart\",\"ja\":\"ハート\"},\"sourceData\":{\"item\":\"heart\",\"amount\":\"1\"}}");
        CATALOGUE.put("gem10", "{\"contentId\":\"gem10\",\"sourceType\":\"currency\",\"duplicateMinimumIntervalMinutes\":1440,"
            + "\"valid\":\"Y\",\"text\":{\"en\":\"ten gems\"},\"sourceData\":{\"item\":\"gem\",\"amount\":\"10\"}}");
    }

    private static final class Guest {
        final String mid;
        volatile String accessToken;
        volatile String refreshToken;

        Guest(String mid) {
            this.mid = mid;
        }
    }

    private static final class Present {
        final String id;
        final String appId;
        final String contentId;
        final String from;
        final String to;
        volatile boolean accepted;

        Present(String id, String appId, String contentId, String from, String to) {
            this.id = id;
            this.appId = appId;
            this.contentId = contentId;
            this.from = from;
            this.to = to;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final StubServer.Endpoint endpoint;

        Route(String method, Pattern path, StubServer.Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
        }
    }

    /** appId + ":" + UUID -> guest */
    private static final Map<String, Guest> guests = new ConcurrentHashMap<>();
    /** game token -> mid */
    private static final Map<String, String> gameTokens = new ConcurrentHashMap<>();
    /** appId + ":" + factor -> mid -> score {scoreBest, curScoreBest, prevScoreBest, factor, lastUpdate} */
    private static final Map<String, Map<String, JsonObject>> scores = new ConcurrentHashMap<>();
    /** appId + ":" + factor -> the end of its current period (reservedResetTimestamp) */
    private static final Map<String, Long> periodEnds = new ConcurrentHashMap<>();
    private static final List<Present> presents = new CopyOnWriteArrayList<>();
    /** appId + ":" + deviceId -> registration */
    private static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    private static final List<Route> routes = new CopyOnWriteArrayList<>();

    private GameEndpoints() {
    }

    /** Makes every answer of these endpoints come this much later (0: at once). */
    public static void setDelayMillis(long millis) {
        delayMillis.set(millis);
    }

    static void register(StubServer server) {
        route(server, "POST", "^/Merge$", GameEndpoints::merge);
        route(server, "POST", "^/Verify/login/verify$", GameEndpoints::verify);
        route(server, "POST", "^/Ranking/rankingv2/putScore$", GameEndpoints::putScore);
        route(server, "POST", "^/Ranking/rankingv2/getScore$", GameEndpoints::getScore);
        route(server, "POST", "^/Ranking/rankingv2/getMetaInfo$", GameEndpoints::getMetaInfo);
        route(server, "POST", "^/Ranking/rankingv2/get(Prev)?Scores$", GameEndpoints::getScores);
        route(server, "POST", "^/Present/1.0/sent$", GameEndpoints::sendPresent);
        route(server, "GET", "^/Present/1.0/pending/count$", GameEndpoints::pendingCount);
        route(server, "GET", "^/Present/1.0/metadata/(.+)$", GameEndpoints::metadata);
        route(server, "GET", "^/Present/1.0/box$", GameEndpoints::box);
        route(server, "POST", "^/Present/1.0/pending$", GameEndpoints::acceptPresent);
        route(server, "POST", "^/push/v1/device$", GameEndpoints::registerDevice);
        route(server, "GET", "^/Chgw/v1/profile$", GameEndpoints::profile);
        route(server, "GET", "^/Chgw/v1/friends(/channel)?$", GameEndpoints::friends);
        route(server, "POST", "^/guest/(addUser|refreshToken)$", GameEndpoints::guest);
    }

    private static void route(StubServer server, String method, String regex, StubServer.Endpoint endpoint) {
        StubServer.Endpoint late = request -> {
            Thread.sleep(delayMillis.get());
            return endpoint.handle(request);
        };
        // The routes that merge dispatches to hold the endpoint without the delay, so a merge
        // waits once in all rather than once per sub-request; the platform has no such delay
        // setting.
        routes.add(new Route(method, Pattern.compile(regex), endpoint));
        server.route(method, regex, late);
    }

    // ---------------------------------------------------------------- auth

    /** Runs each sub-request of the body through these endpoints; a verify among them gives the gameToken header. */
    private static StubServer.Reply merge(StubServer.Request request) throws Exception {
        JsonObject subRequests = JsonParser.parseString(request.body).getAsJsonObject();
        String outerToken = request.header("X-LGApp-GameToken");
        boolean verifying = subRequests.has("/Verify/login/verify");
        if (!verifying && mid(request) == null) {
            return forbidden(request);
        }
        JsonObject result = new JsonObject();
        String issued = null;
        // verify first: the other sub-requests go with the game token it issues
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(subRequests.entrySet());
        entries.sort(Comparator.comparing(entry -> !entry.getKey().equals("/Verify/login/verify")));
        for (Map.Entry<String, JsonElement> entry : entries) {
            JsonObject sub = entry.getValue().getAsJsonObject();
            Map<String, List<String>> headers = new LinkedHashMap<>(request.headers);
            if (issued != null) {
                headers.keySet().removeIf(name -> name.equalsIgnoreCase("X-LGApp-GameToken"));
                headers.put("X-LGApp-GameToken", List.of(issued));
            }
            if (sub.has("headers") && sub.get("headers").isJsonObject()) {
                for (Map.Entry<String, JsonElement> h : sub.getAsJsonObject("headers").entrySet()) {
                    headers.put(h.getKey(), List.of(h.getValue().getAsString()));
                }
            }
            String queries = sub.has("queries") ? sub.get("queries").getAsString() : "";
            String body = sub.has("body") && !sub.get("body").isJsonNull() ? sub.get("body").toString() : "";
            StubServer.Request inner = new StubServer.Request(sub.get("method").getAsString(), request.host,
                entry.getKey(), StubServer.parseQuery(queries.startsWith("?") ? queries.substring(1) : queries),
                headers, body);
            StubServer.Reply reply = dispatch(inner);
            JsonObject item = new JsonObject();
            item.addProperty("code", reply.status);
            JsonElement data = parseOrNull(reply.body);
            if (data != null && data.isJsonObject()) {
                item.add("data", data);
                JsonObject object = data.getAsJsonObject();
                if (inner.path.equals("/Verify/login/verify") && object.has("data") && object.get("data").isJsonObject()) {
                    issued = object.getAsJsonObject("data").get("gameToken").getAsString();
                }
            }
            result.add(entry.getKey(), item);
        }
        StubServer.Reply reply = StubServer.Reply.json(result.toString());
        if (verifying) {
            reply.header("gameToken", issued != null ? issued : outerToken == null ? "" : outerToken);
        }
        return reply;
    }

    private static StubServer.Reply dispatch(StubServer.Request request) throws Exception {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(request.path);
            if (route.method.equalsIgnoreCase(request.method) && matcher.find()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    request.groups.add(matcher.group(i));
                }
                return route.endpoint.handle(request);
            }
        }
        return new StubServer.Reply(404, "no endpoint for " + request.method + " " + request.path);
    }

    /** reqStr = hex of AES("mid,accessToken") under the 16-byte key the client derives from the appId. */
    private static StubServer.Reply verify(StubServer.Request request) throws Exception {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String appId = string(body, "appId");
        String[] user;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(verifyKey(appId), "AES"));
            user = new String(cipher.doFinal(fromHex(string(body, "reqStr"))), StandardCharsets.UTF_8).split(",", 2);
        } catch (Exception e) {
            return status(body, 4001, "reqStr could not be read");
        }
        if (user.length != 2 || user[0].isEmpty() || user[1].isEmpty()) {
            return status(body, 4002, "no user in reqStr");
        }
        // Only guest mids, which start with t, are checked against a stored access token. Any
        // other mid gets a game token with its LINE access token unchecked, where the platform
        // would check it with LINE.
        if (user[0].startsWith("t")) {
            Guest guest = guestByMid(appId, user[0]);
            if (guest == null || !user[1].equals(guest.accessToken)) {
                return status(body, 4003, "unknown guest or stale access token");
            }
        }
        String token = "gt" + UUID.randomUUID().toString().replace("-", "");
        gameTokens.values().removeIf(user[0]::equals); // one session per user: older tokens stop working
        gameTokens.put(token, user[0]);
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", token);
        return ok(body, data);
    }

    private static byte[] verifyKey(String appId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
            .digest((appId + ":lgcore.commons.keychain").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.substring(0, 16).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- ranking

    private static StubServer.Reply putScore(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        for (JsonElement element : body.getAsJsonArray("params")) {
            JsonObject param = element.getAsJsonObject();
            double score = param.get("score").getAsDouble();
            Map<String, JsonObject> board = board(appId(request) + ":" + param.get("factor").getAsInt(), true);
            JsonObject mine = board.computeIfAbsent(mid, key -> {
                JsonObject fresh = new JsonObject();
                fresh.addProperty("scoreBest", 0d);
                fresh.addProperty("curScoreBest", 0d);
                fresh.addProperty("prevScoreBest", 0d);
                fresh.addProperty("factor", param.get("factor").getAsInt());
                return fresh;
            });
            synchronized (mine) {
                mine.addProperty("scoreBest", Math.max(score, mine.get("scoreBest").getAsDouble()));
                mine.addProperty("curScoreBest", Math.max(score, mine.get("curScoreBest").getAsDouble()));
                mine.addProperty("lastUpdate", System.currentTimeMillis());
            }
        }
        return ok(body, null);
    }

    /** The caller's scores of the asked factors; no data when none of them has one. */
    private static StubServer.Reply getScore(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("params")) {
            Map<String, JsonObject> board = board(appId(request) + ":" + element.getAsJsonObject().get("factor").getAsInt(), false);
            if (board != null && board.containsKey(mid)) {
                data.add(board.get(mid));
            }
        }
        return ok(body, data.isEmpty() ? null : data);
    }

    private static StubServer.Reply getMetaInfo(StubServer.Request request) {
        if (mid(request) == null) {
            return forbidden(request);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String prefix = appId(request) + ":";
        JsonArray data = new JsonArray();
        scores.keySet().stream().filter(key -> key.startsWith(prefix))
            .map(key -> Integer.parseInt(key.substring(prefix.length()))).sorted().forEach(factor -> {
                JsonObject meta = new JsonObject();
                meta.addProperty("factor", factor);
                meta.addProperty("factorType", 0);
                board(prefix + factor, false);
                meta.addProperty("reservedResetTimestamp", periodEnds.get(prefix + factor));
                data.add(meta);
            });
        JsonObject reply = resBase(body, 0, "OK");
        reply.add("data", data);
        reply.addProperty("cacheInterval", 60);
        return StubServer.Reply.json(reply.toString());
    }

    /** The factor's scores, best first (the previous period's for getPrevScores); a page when start/size are given. */
    private static StubServer.Reply getScores(StubServer.Request request) {
        if (mid(request) == null) {
            return forbidden(request);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject param = body.getAsJsonObject("param");
        String field = request.groups.get(0) == null ? "curScoreBest" : "prevScoreBest";
        Map<String, JsonObject> board = board(appId(request) + ":" + param.get("factor").getAsInt(), false);
        board = board == null ? Map.of() : board;
        List<JsonObject> list = new ArrayList<>();
        board.forEach((mid, score) -> {
            if (score.get(field).getAsDouble() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("score", score.get(field).getAsDouble());
                item.addProperty("mid", mid);
                list.add(item);
            }
        });
        list.sort(Comparator.comparingDouble((JsonObject item) -> item.get("score").getAsDouble()).reversed());
        int start = param.has("start") ? Math.min(param.get("start").getAsInt(), list.size()) : 0;
        int end = param.has("size") ? Math.min(start + param.get("size").getAsInt(), list.size()) : list.size();
        JsonArray data = new JsonArray();
        list.subList(start, end).forEach(data::add);
        return ok(body, data);
    }

    /**
     * The board of appId:factor (null when it has none and create is false). Once its period's end has passed, the
     * current best scores become the previous period's (none when a whole period passed since) and the current ones
     * start empty. A period lasts -Dstubserver.rankingPeriodMillis (default a week) and ends at a multiple of it.
     */
    private static Map<String, JsonObject> board(String key, boolean create) {
        Map<String, JsonObject> board = create ? scores.computeIfAbsent(key, k -> new ConcurrentHashMap<>()) : scores.get(key);
        if (board == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        long period = Long.getLong("stubserver.rankingPeriodMillis", 604800000L);
        synchronized (board) {
            Long end = periodEnds.get(key);
            if (end != null && now >= end) {
                boolean previous = now < (end / period + 1) * period; // the period that has ended is the last one
                for (JsonObject score : board.values()) {
                    synchronized (score) {
                        score.addProperty("prevScoreBest", previous ? score.get("curScoreBest").getAsDouble() : 0d);
                        score.addProperty("curScoreBest", 0d);
                    }
                }
            }
            if (end == null || now >= end) {
                periodEnds.put(key, (now / period + 1) * period);
            }
        }
        return board;
    }

    // ---------------------------------------------------------------- present

    private static StubServer.Reply sendPresent(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String contentId = string(body, "contentId");
        String to = string(body, "to");
        if (!CATALOGUE.containsKey(contentId)) {
            return status(txid(request), 4040, "unknown contentId " + contentId);
        }
        if (to.isEmpty() || to.equals(mid)) {
            return status(txid(request), 4041, "invalid receiver");
        }
        Present present = new Present("p" + serial.incrementAndGet(), appId(request), contentId, mid, to);
        presents.add(present);
        return ok(txid(request), GSON.toJsonTree(present.id));
    }

    private static List<Present> pendingFor(StubServer.Request request, String mid) {
        List<Present> result = new ArrayList<>();
        for (Present present : presents) {
            if (!present.accepted && present.to.equals(mid) && present.appId.equals(appId(request))) {
                result.add(present);
            }
        }
        return result;
    }

    private static StubServer.Reply pendingCount(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user", pendingFor(request, mid).size());
        data.addProperty("admin", 0);
        return ok(txid(request), data);
    }

    private static StubServer.Reply box(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        List<Present> pending = pendingFor(request, mid);
        int start = Math.min(Integer.parseInt(request.query.getOrDefault("start", "0")), pending.size());
        int end = request.query.containsKey("count")
            ? Math.min(start + Integer.parseInt(request.query.get("count")), pending.size()) : pending.size();
        JsonArray user = new JsonArray();
        for (Present present : pending.subList(start, end)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", present.id);
            item.addProperty("contentId", present.contentId);
            item.addProperty("from", present.from);
            user.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("admin", new JsonArray());
        return ok(txid(request), data);
    }

    private static StubServer.Reply acceptPresent(StubServer.Request request) {
        String mid = mid(request);
        if (mid == null) {
            return forbidden(request);
        }
        String id = string(JsonParser.parseString(request.body).getAsJsonObject(), "id");
        for (Present present : pendingFor(request, mid)) {
            if (present.id.equals(id)) {
                present.accepted = true;
                JsonObject data = new JsonObject();
                data.addProperty("id", present.id);
                data.addProperty("contentId", present.contentId);
                return ok(txid(request), data);
            }
        }
        return status(txid(request), 4042, "no pending present " + id);
    }

    private static StubServer.Reply metadata(StubServer.Request request) {
        if (mid(request) == null) {
            return forbidden(request);
        }
        String id = request.groups.get(0);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> entry : CATALOGUE.entrySet()) {
            if ("@all".equals(id) || entry.getKey().equals(id)) {
                data.add(JsonParser.parseString(entry.getValue()));
            }
        }
        if (data.isEmpty()) {
            return status(txid(request), 4040, "unknown contentId " + id);
        }
        return ok(txid(request), data);
    }

    // ---------------------------------------------------------------- LINE channel gateway (in merge)

    /** the LINE user of the game token (the LINE sign-in stand-in's test user), or null */
    private static Profile lineUser(StubServer.Request request) {
        String mid = mid(request);
        String channelToken = request.header("X-Line-ChannelToken");
        return channelToken == null || channelToken.isEmpty() || !LineAuthManager.TEST_USER.mid.equals(mid)
            ? null : LineAuthManager.TEST_USER;
    }

    private static StubServer.Reply profile(StubServer.Request request) {
        Profile user = lineUser(request);
        return user == null ? forbidden(request) : StubServer.Reply.json(GSON.toJson(user));
    }

    /** the LINE user's friends (/channel: those who play this game), a page of start (from 1) and display */
    private static StubServer.Reply friends(StubServer.Request request) {
        if (lineUser(request) == null) {
            return forbidden(request);
        }
        List<Profile> all = request.groups.get(0) == null ? LineAuthManager.FRIENDS
            : LineAuthManager.FRIENDS.subList(0, LineAuthManager.GAME_FRIENDS);
        int display = Math.max(Integer.parseInt(request.query.getOrDefault("display", "0")), 0);
        int from = Math.min(Math.max(Integer.parseInt(request.query.getOrDefault("start", "1")), 1) - 1, all.size());
        List<Profile> contacts = all.subList(from, Math.min(from + display, all.size()));
        JsonObject reply = new JsonObject();
        reply.addProperty("count", contacts.size());
        reply.addProperty("display", display);
        reply.addProperty("start", from + 1);
        reply.addProperty("total", all.size());
        reply.add("contacts", GSON.toJsonTree(contacts));
        return StubServer.Reply.json(reply.toString());
    }

    // ---------------------------------------------------------------- push

    private static StubServer.Reply registerDevice(StubServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (string(body, "appId").isEmpty() || string(body, "deviceId").isEmpty() || string(body, "mid").isEmpty()) {
            reply.addProperty("success", false);
            JsonObject data = new JsonObject();
            data.addProperty("reason", "appId, deviceId and mid are needed");
            reply.add("data", data);
        } else {
            // The registration is only stored. Nothing here reads it back or sends a push to the
            // device, as the push service would.
            devices.put(string(body, "appId") + ":" + string(body, "deviceId"), body);
            reply.addProperty("success", true);
            reply.add("data", body);
        }
        return StubServer.Reply.json(reply.toString());
    }

    // ---------------------------------------------------------------- guest auth

    private static StubServer.Reply guest(StubServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String key = string(body, "appId") + ":" + string(body, "UUID");
        JsonObject reply = new JsonObject();
        Guest guest;
        if ("addUser".equals(request.groups.get(0))) {
            if (string(body, "appId").isEmpty() || string(body, "UUID").isEmpty()) {
                return guestStatus(4000, "appId and UUID are needed");
            }
            guest = guests.computeIfAbsent(key, k -> new Guest("t" + UUID.randomUUID().toString().replace("-", "")));
            reply.addProperty("MID", guest.mid);
        } else {
            guest = guests.get(key);
            if (guest == null || !guest.mid.equals(string(body, "MID"))
                || !string(body, "refreshToken").equals(guest.refreshToken)) {
                return guestStatus(4010, "unknown guest or stale refresh token");
            }
        }
        guest.accessToken = "ga" + UUID.randomUUID().toString().replace("-", "");
        guest.refreshToken = "gr" + UUID.randomUUID().toString().replace("-", "");
        reply.addProperty("statusCode", 0);
        reply.addProperty("statusMessage", "OK");
        reply.addProperty("accessToken", guest.accessToken);
        reply.addProperty("refreshToken", guest.refreshToken);
        reply.addProperty("expireTime", GUEST_TOKEN_SECONDS);
        return StubServer.Reply.json(reply.toString());
    }

    private static StubServer.Reply guestStatus(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", code);
        reply.addProperty("statusMessage", message);
        return StubServer.Reply.json(reply.toString());
    }

    private static Guest guestByMid(String appId, String mid) {
        for (Map.Entry<String, Guest> entry : guests.entrySet()) {
            if (entry.getKey().startsWith(appId + ":") && entry.getValue().mid.equals(mid)) {
                return entry.getValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** the user of the request's game token, or null */
    private static String mid(StubServer.Request request) {
        String token = request.header("X-LGApp-GameToken");
        return token == null ? null : gameTokens.get(token);
    }

    private static String appId(StubServer.Request request) {
        String appId = request.header("X-Linegame-AppId");
        return appId == null ? "" : appId;
    }

    private static String txid(StubServer.Request request) {
        String txid = request.header("X-LGServer-RequestID");
        return txid == null ? "" : txid;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static JsonObject resBase(String txid, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("txid", txid);
        reply.addProperty("statusCode", code);
        reply.addProperty("statusMessage", message);
        return reply;
    }

    private static JsonObject resBase(JsonObject body, int code, String message) {
        return resBase(string(body, "txid"), code, message);
    }

    private static StubServer.Reply ok(String txid, JsonElement data) {
        JsonObject reply = resBase(txid, 0, "OK");
        if (data != null) {
            reply.add("data", data);
        }
        return StubServer.Reply.json(reply.toString());
    }

    private static StubServer.Reply ok(JsonObject body, JsonElement data) {
        return ok(string(body, "txid"), data);
    }

    private static StubServer.Reply status(String txid, int code, String message) {
        return StubServer.Reply.json(resBase(txid, code, message).toString());
    }

    private static StubServer.Reply status(JsonObject body, int code, String message) {
        return status(string(body, "txid"), code, message);
    }

    private static StubServer.Reply forbidden(StubServer.Request request) {
        return new StubServer.Reply(403, resBase(txid(request), 4030, "invalid game token").toString())
            .header("Content-Type", "application/json; charset=UTF-8");
    }

    private static JsonElement parseOrNull(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
