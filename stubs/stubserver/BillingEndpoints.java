/*
 * Stand-in for the billing gateway and the LINE Game proxy's billing check (the game's servers can't be had here).
 * It keeps the reservations made through it and answers every check and confirm from them:
 *   POST {proxy}/BGW/purchase                  a reservation (the game's form: appId, userHash, productId, location,
 *                                              currency, price, appStoreCode, shopOrderId, cpId, ...): its orderId
 *   GET  {proxy}/BGW/purchase/{id}             the reservation, or 404
 *   POST {bgw}/purchase/{id}/confirm           confirm of a Google purchase (form: orderId, productId, signedData, ...)
 *   POST {bgw}/subscription/{id}/confirm       the same for a subscription
 *   POST {bgw}/restore/confirm                 restore confirm (form: iabVersion, receipts=[{signedData, signature}])
 *   POST {bgw}/register/log                    the fail log (JSON text): status 0 if it holds logs
 * A confirm answers status 0 only for a known reservation whose product and price match the purchase (Google's
 * JSON in signedData; the price is the developer payload's "p", which the plugin writes when Play lists the product
 * as an in-app item, so a subscription's payload has none), or, for a subscription check, whose confirmed purchase token is
 * the one sent; 1 for an unknown reservation, 2 for a mismatch, 3 for an order confirmed with another token. Its
 * returnParam is the game's shopOrderId.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class BillingEndpoints {
    private final Map<String, Map<String, String>> reservations = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    private BillingEndpoints() {
    }

    static void register(StubServer server) {
        BillingEndpoints billing = new BillingEndpoints();
        server.route("POST", "^/BGW/purchase/?$", billing::reserve);
        server.route("GET", "^/BGW/purchase/([^/]+)$", billing::reservation);
        server.route("POST", "^/(?:purchase|subscription)/([^/]+)/confirm$", billing::confirm);
        server.route("POST", "^/restore/confirm$", billing::restore);
        server.route("POST", "^/register/log$", billing::log);
    }

    private StubServer.Reply reserve(StubServer.Request request) {
        Map<String, String> form = request.form();
        for (String field : new String[] {"appId", "productId", "currency", "price", "shopOrderId"}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return StubServer.Reply.json(status(1, "missing " + field).toString());
            }
        }
        String orderId = "BGW" + System.currentTimeMillis() % 100000 + "-" + count.incrementAndGet();
        form.put("orderId", orderId);
        reservations.put(orderId, form);
        JsonObject reply = status(0, "");
        reply.addProperty("orderId", orderId);
        return StubServer.Reply.json(reply.toString());
    }

    private StubServer.Reply reservation(StubServer.Request request) {
        Map<String, String> r = reservations.get(request.groups.get(0));
        if (r == null) {
            return new StubServer.Reply(404, "");
        }
        JsonObject reply = new JsonObject();
        for (String field : new String[] {"orderId", "userHash", "appId", "appStoreCode", "productId", "price",
            "location", "currency"}) {
            reply.addProperty(field, r.getOrDefault(field, ""));
        }
        reply.addProperty("level", "");
        reply.addProperty("registered", r.containsKey("confirmedToken") ? "Y" : "N");
        return StubServer.Reply.json(reply.toString());
    }

    private StubServer.Reply confirm(StubServer.Request request) {
        Map<String, String> form = request.form();
        JsonObject reply = check(request.groups.get(0), form.get("signedData"), form.get("productId"));
        return StubServer.Reply.json(reply.toString());
    }

    private StubServer.Reply restore(StubServer.Request request) {
        JsonArray products = new JsonArray();
        for (JsonElement receipt : JsonParser.parseString(request.form().getOrDefault("receipts", "[]")).getAsJsonArray()) {
            String signedData = receipt.getAsJsonObject().get("signedData").getAsString();
            JsonObject purchase = parse(signedData);
            String orderId = string(parse(string(purchase, "developerPayload")), "o");
            JsonObject checked = check(orderId, signedData, string(purchase, "productId"));
            JsonObject product = new JsonObject();
            product.addProperty("originalStoreOrderNo", string(purchase, "orderId"));
            product.addProperty("purchaseState", purchase.has("purchaseState") ? purchase.get("purchaseState").getAsInt() : 0);
            product.addProperty("productId", string(purchase, "productId"));
            product.addProperty("status", checked.get("status").getAsInt());
            product.addProperty("msg", string(checked, "msg"));
            products.add(product);
        }
        JsonObject reply = status(0, "");
        reply.add("products", products);
        return StubServer.Reply.json(reply.toString());
    }

    private StubServer.Reply log(StubServer.Request request) {
        try {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            if (!body.has("logs")) {
                return StubServer.Reply.json(status(1, "no logs").toString());
            }
        } catch (RuntimeException e) {
            return StubServer.Reply.json(status(1, "not JSON").toString());
        }
        return StubServer.Reply.json(status(0, "").toString());
    }

    /** The answer to a confirm of the purchase (Google's JSON, or a confirmed token) against its reservation. */
    private JsonObject check(String orderId, String signedData, String productId) {
        Map<String, String> r = reservations.get(orderId);
        if (r == null) {
            return status(1, "unknown order " + orderId);
        }
        if (signedData == null || !signedData.equals(r.get("confirmedToken"))) {
            JsonObject purchase = parse(signedData);
            String price = string(parse(string(purchase, "developerPayload")), "p");
            if (!r.get("productId").equals(productId) || !productId.equals(string(purchase, "productId"))
                || !price.isEmpty() && new BigDecimal(price).compareTo(new BigDecimal(r.get("price"))) != 0) {
                return status(2, "purchase does not match the reservation");
            }
            String token = string(purchase, "purchaseToken");
            synchronized (r) {
                if (r.containsKey("confirmedToken") && !r.get("confirmedToken").equals(token)) {
                    return status(3, "order already confirmed");
                }
                r.put("confirmedToken", token);
            }
        }
        JsonObject reply = status(0, "");
        reply.addProperty("returnParam", r.get("shopOrderId"));
        return reply;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("msg", msg);
        json.addProperty("errorCode", status == 0 ? "" : String.valueOf(status));
        json.addProperty("returnParam", "");
        json.addProperty("level", "");
        json.addProperty("retriable", false);
        return json;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = JsonParser.parseString(json == null ? "" : json);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
