/*
 * Stand-in for the Pion promotion server (promo-<phase>.example: inspect, status, the promotion page, logs and
 * tracking tokens), its log collector (logs.example/_collect) and the marketing tracking server
 * (<phase>-tracking.example: deep-link acknowledgement; it knows no deferred deep link, so that request gets the
 * server's 404 for a path it doesn't serve). The promotions it holds come from
 * stubs/stubserver/promotions.json; what users viewed, the tracking tokens and the acknowledgements are kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PromotionEndpoints {
    private static final String PROMOTION = "^/promotion-channel";

    private final JsonObject data;
    /** userKey + " " + promotionId of each promotion page a user opened */
    private final Set<String> viewed = ConcurrentHashMap.newKeySet();
    /** tracking tokens by app id and user key */
    final Map<String, List<String>> trackingTokens = new ConcurrentHashMap<>();
    /** the deep-link acknowledgements: app id, tracking ids and the body */
    final List<JsonObject> acks = new CopyOnWriteArrayList<>();
    final List<String> logs = new CopyOnWriteArrayList<>();

    private PromotionEndpoints(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) {
        PromotionEndpoints promotion;
        try (Reader in = new FileReader(System.getProperty("stubserver.promotions", "stubs/stubserver/promotions.json"))) {
            promotion = new PromotionEndpoints(JsonParser.parseReader(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("promotion data not read", e);
        }
        server.route("GET", PROMOTION + "/v3\\.0/promotions/inspect-with-app$", promotion::inspect);
        server.route("GET", PROMOTION + "/v3\\.0/promotions/status$", promotion::status);
        server.route("GET", PROMOTION + "/v3\\.1/channels/webview$", promotion::webview);
        server.route("POST", PROMOTION + "/v3\\.0/log$", promotion::log);
        server.route("POST", "^/_collect$", promotion::collect);
        server.route("POST", "^/tracking/v1\\.0/deeplink/ack/([^/]+)$", promotion::ack);
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new StubServer.Reply(status, body.toString()).header("Content-Type", "application/json; charset=UTF-8");
    }

    private static String missing(StubServer.Request request, String... names) {
        for (String name : names) {
            String value = request.query.get(name);
            if (value == null || value.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private JsonArray promotionsOf(String trigger) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("promotions")) {
            if (element.getAsJsonObject().get("trigger").getAsString().equals(trigger)) {
                result.add(element);
            }
        }
        return result;
    }

    private StubServer.Reply inspect(StubServer.Request request) {
        String missing = missing(request, "appId", "trigger", "userKey", "language");
        if (missing != null) {
            return error(400, missing + " is required");
        }
        JsonArray promotions = new JsonArray();
        for (JsonElement element : promotionsOf(request.query.get("trigger"))) {
            JsonObject held = element.getAsJsonObject();
            JsonObject promotion = new JsonObject();
            promotion.addProperty("promotionId", held.get("promotionId").getAsString());
            promotion.addProperty("channel", "webview");
            promotion.addProperty("allowCache", false);
            promotion.addProperty("type", held.get("type").getAsString());
            promotion.addProperty("defaultLanguage", held.get("defaultLanguage").getAsString());
            promotion.add("frame", held.get("frame"));
            promotion.addProperty("frameType", held.get("frameType").getAsString());
            promotions.add(promotion);
        }
        JsonObject app = new JsonObject();
        app.addProperty("orientation", data.get("orientation").getAsString());
        app.add("errors", new JsonObject());
        JsonObject body = new JsonObject();
        body.add("app", app);
        body.add("promotions", promotions);
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply status(StubServer.Request request) {
        String missing = missing(request, "appId", "trigger", "userKey", "language");
        if (missing != null) {
            return error(400, missing + " is required");
        }
        JsonArray newsIndex = new JsonArray();
        for (JsonElement element : promotionsOf(request.query.get("trigger"))) {
            JsonObject held = element.getAsJsonObject();
            String promotionId = held.get("promotionId").getAsString();
            int newContents = held.get("newContents").getAsInt();
            JsonObject news = new JsonObject();
            news.addProperty("id", promotionId);
            news.addProperty("name", held.get("title").getAsString());
            news.addProperty("totalContentCount", held.get("contents").getAsInt());
            news.addProperty("newContentCount", newContents);
            news.addProperty("unreadNewContentCount",
                viewed.contains(request.query.get("userKey") + " " + promotionId) ? 0 : newContents);
            newsIndex.add(news);
        }
        JsonObject body = new JsonObject();
        body.add("newsIndex", newsIndex);
        return StubServer.Reply.json(body.toString());
    }

    private StubServer.Reply webview(StubServer.Request request) {
        String missing = missing(request, "appId", "trigger", "promotionId", "userKey");
        if (missing != null) {
            return error(400, missing + " is required");
        }
        String promotionId = request.query.get("promotionId");
        for (JsonElement element : promotionsOf(request.query.get("trigger"))) {
            JsonObject held = element.getAsJsonObject();
            if (held.get("promotionId").getAsString().equals(promotionId)) {
                viewed.add(request.query.get("userKey") + " " + promotionId);
                String template = request.query.get("templateId");
                String html = "<html><body><h1>" + held.get("title").getAsString() + "</h1>"
                    + "<p>" + promotionId + (template == null ? "" : " / " + template) + "</p>"
                    + "<a href=\"line3rdp://close\">Close</a></body></html>";
                return new StubServer.Reply(200, html).header("Content-Type", "text/html; charset=UTF-8");
            }
        }
        return error(404, "no promotion " + promotionId + " for " + request.query.get("trigger"));
    }

    private StubServer.Reply log(StubServer.Request request) {
        String appId = request.header("X-LINEGame-AppId");
        if (appId == null || appId.isEmpty()) {
            return error(400, "X-LINEGame-AppId is required");
        }
        JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        String token = request.header("X-LGP-Tracking-Token");
        if (token != null) {
            if (!body.has("userKey")) {
                return error(400, "userKey is required with a tracking token");
            }
            List<String> tokens = trackingTokens.computeIfAbsent(appId + " " + body.get("userKey").getAsString(),
                key -> new CopyOnWriteArrayList<>());
            tokens.add(token);
            reply.addProperty("trackingTokens", tokens.size());
        } else {
            logs.add(request.body);
            reply.addProperty("logs", logs.size());
        }
        return StubServer.Reply.json(reply.toString());
    }

    private StubServer.Reply collect(StubServer.Request request) {
        logs.add(request.body);
        return StubServer.Reply.json("{\"logs\":" + logs.size() + "}");
    }

    private StubServer.Reply ack(StubServer.Request request) {
        String trackingId = request.header("X-LGP-Tracking-Id");
        String trackingLinkId = request.header("X-LGP-Tracking-LinkId");
        if (trackingId == null || trackingId.isEmpty() || trackingLinkId == null || trackingLinkId.isEmpty()) {
            return error(400, "X-LGP-Tracking-Id and X-LGP-Tracking-LinkId are required");
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("appId", request.groups.get(0));
        ack.addProperty("trackingId", trackingId);
        ack.addProperty("trackingLinkId", trackingLinkId);
        ack.add("body", request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body));
        acks.add(ack);
        JsonObject reply = new JsonObject();
        reply.addProperty("trackingId", trackingId);
        reply.addProperty("trackingLinkId", trackingLinkId);
        reply.addProperty("acknowledged", acks.size());
        return StubServer.Reply.json(reply.toString());
    }
}
