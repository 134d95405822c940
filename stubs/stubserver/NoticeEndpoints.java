/*
 * Stand-in for the LAN notice server (notice-api[-alpha|-beta|-sandbox].example), serving the notice data of
 * stubs/stubserver/notice-data.json per app id (entry "*" for the others): notification list (by revision), board list, board document, board
 * new count, app info, and the statistics log, which it keeps.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class NoticeEndpoints {

    private static final String APP = "^/v1/([^/]+)/android";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** statistics logs received: "appId subCategory id" */
    static final List<String> LOGS = new CopyOnWriteArrayList<>();

    private final JsonObject data;

    private NoticeEndpoints(JsonObject data) {
        this.data = data;
    }

    static void register(StubServer server) {
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("stubserver.noticeData", "stubs/stubserver/notice-data.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("notice data unreadable", e);
        }
        NoticeEndpoints notice = new NoticeEndpoints(data);
        server.route("GET", APP + "/notification$", notice::notifications);
        server.route("GET", APP + "/appinfo$", notice::appInfo);
        server.route("GET", APP + "/log/([^/]+)/([^/]+)$", notice::log);
        server.route("GET", APP + "/([^/]+)/newcount$", notice::newCount);
        server.route("GET", APP + "/([^/]+)/documents$", notice::documents);
        server.route("GET", APP + "/([^/]+)/document/([^/]+)$", notice::document);
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new StubServer.Reply(status, body.toString()).header("Content-Type", "application/json; charset=UTF-8");
    }

    private static StubServer.Reply result(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result);
        return StubServer.Reply.json(body.toString());
    }

    private JsonObject app(StubServer.Request request) {
        JsonElement app = data.has(request.groups.get(0)) ? data.get(request.groups.get(0)) : data.get("*");
        return app != null && app.isJsonObject() ? app.getAsJsonObject() : null;
    }

    private JsonArray board(JsonObject app, String category) {
        JsonObject boards = app.getAsJsonObject("boards");
        return boards != null && boards.has(category) ? boards.getAsJsonArray(category) : null;
    }

    private static long number(Map<String, String> query, String name, long defValue) {
        try {
            return Long.parseLong(query.get(name));
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    /** the whole list while the client's lastRv differs from the list's revision (the highest of its notices), else none */
    private StubServer.Reply notifications(StubServer.Request request) {
        JsonObject app = app(request);
        if (app == null) {
            return error(404, "unknown app " + request.groups.get(0));
        }
        JsonArray all = app.getAsJsonArray("notifications");
        long revision = 0;
        for (JsonElement notice : all) {
            JsonElement rv = notice.getAsJsonObject().get("revision");
            revision = Math.max(revision, rv == null ? 0 : rv.getAsLong());
        }
        boolean unchanged = number(request.query, "lastRv", -1) == revision;
        String userId = request.query.get("userId");
        boolean whiteList = false;
        if (app.has("whiteList") && userId != null) {
            for (JsonElement user : app.getAsJsonArray("whiteList")) {
                whiteList |= user.getAsString().equals(userId);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("lastRv", revision);
        result.addProperty("count", unchanged ? 0 : all.size());
        result.addProperty("timestamp", System.currentTimeMillis());
        result.addProperty("whiteList", whiteList);
        result.add("notifications", unchanged ? new JsonArray() : all);
        return result(result);
    }

    /** documents registered after the client's timestamp */
    private StubServer.Reply newCount(StubServer.Request request) {
        JsonObject app = app(request);
        JsonArray board = app == null ? null : board(app, request.groups.get(1));
        if (board == null) {
            return error(404, "no board " + request.groups.get(1));
        }
        long since = number(request.query, "timestamp", 0);
        int count = 0;
        for (JsonElement document : board) {
            if (document.getAsJsonObject().get("registered").getAsLong() > since) {
                count++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("newCount", count);
        return result(result);
    }

    /** a page of "size" documents from position nextSeq; nextSeq of the answer is the next page's, -1 at the end */
    private StubServer.Reply documents(StubServer.Request request) {
        JsonObject app = app(request);
        JsonArray board = app == null ? null : board(app, request.groups.get(1));
        if (board == null) {
            return error(404, "no board " + request.groups.get(1));
        }
        int from = (int) Math.max(0, number(request.query, "nextSeq", 0));
        int size = (int) Math.max(1, number(request.query, "size", 20));
        boolean includeBody = "true".equals(request.query.get("includeBody"));
        long newSince = System.currentTimeMillis() - number(request.query, "newTerm", 0) * DAY;
        JsonArray page = new JsonArray();
        for (int i = from; i < board.size() && i < from + size; i++) {
            JsonObject document = board.get(i).getAsJsonObject().deepCopy();
            document.addProperty("newBadge", document.get("registered").getAsLong() > newSince);
            if (!includeBody) {
                document.remove("body");
            }
            page.add(document);
        }
        JsonObject result = new JsonObject();
        result.addProperty("nextSeq", from + size < board.size() ? from + size : -1);
        result.addProperty("count", page.size());
        result.add("documents", page);
        return result(result);
    }

    private StubServer.Reply document(StubServer.Request request) {
        JsonObject app = app(request);
        JsonArray board = app == null ? null : board(app, request.groups.get(1));
        if (board != null) {
            for (JsonElement document : board) {
                if (request.groups.get(2).equals(document.getAsJsonObject().get("id").getAsString())) {
                    return result(document);
                }
            }
        }
        return error(404, "no document " + request.groups.get(1) + "/" + request.groups.get(2));
    }

    private StubServer.Reply appInfo(StubServer.Request request) {
        JsonObject app = app(request);
        if (app == null || !app.has("appInfo")) {
            return error(404, "unknown app " + request.groups.get(0));
        }
        return result(app.getAsJsonObject("appInfo"));
    }

    private StubServer.Reply log(StubServer.Request request) {
        LOGS.add(request.groups.get(0) + " " + request.groups.get(1) + " " + request.groups.get(2));
        JsonObject result = new JsonObject();
        result.addProperty("received", LOGS.size());
        return result(result);
    }
}
