/*
 * Stand-in for the Growthy collector (https://{release,staging,sandbox}.collector.example/v2/...) and the SCC server
 * (/hb, /new, /run, /events/launch, /events/install at the address the game gives SCCFactory). The collector decrypts
 * each body and the X-Growthy-UA header with the client's rule (AES/CBC/PKCS5Padding, key = the app id's UTF-8 bytes
 * repeated or cut to 16, IV = X-Growthy-TS's the same way, Base64) and keeps what it received; SCC keeps the accounts
 * registered through /new/ and every beacon. Malformed requests get 400.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GrowthyEndpoints {

    /** One log the collector or SCC accepted, decrypted. */
    public static final class Log {
        public final String host;
        public final String path;
        public final String query;
        public final String appId;
        /** the decrypted X-Growthy-UA (Growthy) or the User-Agent (SCC) */
        public final String ua;
        /** the decrypted body (Growthy), the q fields joined by ',' or the posted JSON (SCC) */
        public final String body;

        Log(String host, String path, String query, String appId, String ua, String body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.appId = appId;
            this.ua = ua;
            this.body = body;
        }

        @Override
        public String toString() {
            return host + path + (query.isEmpty() ? "" : "?" + query) + " app=" + appId + " body=" + body + " ua=" + ua;
        }
    }

    private static final List<Log> LOGS = new CopyOnWriteArrayList<>();
    /** the emids SCC registered through /new/ */
    private static final Set<String> SCC_ACCOUNTS = ConcurrentHashMap.newKeySet();

    private GrowthyEndpoints() {
    }

    static void register(StubServer server) {
        server.route("POST", "^/v2/(common/(heartbeat|time/play|time/return|ad-track|purchase)|profile|event|event/sequence)$",
            GrowthyEndpoints::collect);
        server.route("GET", "^/hb/([^/]+)$", request -> scc(request, request.groups.get(0), 8));
        server.route("GET", "^/new/?$", request -> {
            StubServer.Reply reply = scc(request, request.header("X-LGSCC-ChannelId"), 6);
            if (reply.status == 200) {
                SCC_ACCOUNTS.add(request.query.get("q").split(",")[0]);
            }
            return reply;
        });
        server.route("GET", "^/run/?$", request -> scc(request, request.header("X-LGSCC-ChannelId"), 7));
        server.route("POST", "^/events/(launch|install)$", GrowthyEndpoints::sccEvent);
    }

    /** What the collector and SCC accepted so far, oldest first. */
    public static List<Log> logs() {
        return Collections.unmodifiableList(new ArrayList<>(LOGS));
    }

    /** The accepted logs whose path matches the regular expression. */
    public static List<Log> logs(String pathRegex) {
        List<Log> result = new ArrayList<>();
        for (Log log : LOGS) {
            if (log.path.matches(pathRegex)) {
                result.add(log);
            }
        }
        return result;
    }

    /** The accounts that SCC registered. */
    public static Set<String> sccAccounts() {
        return Collections.unmodifiableSet(SCC_ACCOUNTS);
    }

    private static StubServer.Reply collect(StubServer.Request request) {
        String appId = request.header("X-Growthy-App-ID");
        String ts = request.header("X-Growthy-TS");
        if (appId == null || appId.isEmpty() || ts == null || !"1".equals(request.header("X-Encrypt-Version"))) {
            return new StubServer.Reply(400, "missing X-Growthy-App-ID, X-Growthy-TS or X-Encrypt-Version 1");
        }
        String ua;
        String body;
        try {
            ua = decrypt(appId, request.header("X-Growthy-UA"), ts);
            body = request.body.isEmpty() ? "" : decrypt(appId, request.body, ts);
            if (request.path.startsWith("/v2/event")) {
                new JSONArray(body);
            } else if (!body.isEmpty()) {
                new JSONObject(body);
            }
        } catch (Exception e) {
            return new StubServer.Reply(400, "cannot decrypt: " + e);
        }
        String query = String.join("&", request.query.keySet());
        LOGS.add(new Log(request.host, request.path, query, appId, ua, body));
        return StubServer.Reply.json("{\"result\":\"OK\"}");
    }

    private static StubServer.Reply scc(StubServer.Request request, String appId, int fields) {
        String q = request.query.get("q");
        if (q == null || q.split(",", -1).length != fields || appId == null) {
            return new StubServer.Reply(400, "q needs " + fields + " fields");
        }
        LOGS.add(new Log(request.host, request.path, "", appId, request.header("User-Agent"), q));
        return new StubServer.Reply(200, "OK");
    }

    private static StubServer.Reply sccEvent(StubServer.Request request) {
        try {
            JSONObject json = new JSONObject(request.body);
            json.getString("emid");
            if (request.path.endsWith("install") ? json.getString("referrer").isEmpty() : json.getString("track_id").isEmpty()) {
                return new StubServer.Reply(400, "empty referrer");
            }
        } catch (Exception e) {
            return new StubServer.Reply(400, "bad JSON: " + e);
        }
        LOGS.add(new Log(request.host, request.path, "", request.header("X-LGSCC-ChannelId"), request.header("User-Agent"),
            request.body));
        return new StubServer.Reply(200, "OK");
    }

    /** the collector's rule, the client's Encrypt reversed */
    static String decrypt(String key, String base64, String ts) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(to16Bytes(key), "AES"), new IvParameterSpec(to16Bytes(ts)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] to16Bytes(String text) {
        byte[] source = text.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[16];
        for (int i = 0; i < result.length && source.length > 0; i++) {
            result[i] = source[i % source.length];
        }
        return result;
    }
}
