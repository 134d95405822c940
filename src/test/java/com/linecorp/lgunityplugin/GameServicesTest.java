/*
 * Runs the game-server services through PluginHost the way Unity sends them and checks the JSON
 * each one reports back. Most services answer twice, once through the callback and once as the
 * call's own reply marked isCache, and replies() sorts the pair so the tests can check each. The
 * helpers build the server-side state a test needs: log in, verify to obtain a game token, and
 * record a score under a factor. Requests recorded by StubServer are counted before a call so that
 * only the new ones are read. tearDown clears the GameEndpoints delay and closes the host.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameEndpoints;
import stubserver.StubServer;

/**
 * The game-server services (aggregate, user default info, ranking, present, push, billing reservation) sent through
 * call_native as Unity sends them, answered from what the stand-in game server computed of the earlier requests.
 * Each test keeps to its own ranking factor, since the server's state lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /**
     * The mid that the isLine login's profile carries; the ranking, present and push checks expect
     * it as the logged-in user.
     */
    private static final String LINE_USER = "u0test0line0user";

    /**
     * A new host is made for each test in setUp, after the guest core is reset, and is closed in
     * tearDown.
     */
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        // GuestLoginCore keeps the first instance of the process, with its app id; each test here is a new start
        Field guestCore = GuestLoginCore.class.getDeclaredField("sInstance");
        // set(null, null) works only because the field is static, and the reset has to run before
        // the PluginHost below is built.
        guestCore.setAccessible(true);
        guestCore.set(null, null);
        host = new PluginHost();
    }

    @After
    public void tearDown() {
        // The delay is set through a static method, so it is reset here even when a test fails;
        // otherwise it would slow every later test.
        GameEndpoints.setDelayMillis(0);
        host.close();
    }

    /** the two replies of a service: [0] the callback's (no isCache), [1] the call's own (isCache) */
    private JSONObject[] replies(String serviceId, String request) throws Exception {
        // Waits for two messages with this service id. Their order is not fixed, so the isCache
        // flag picks them apart: if the first one has isCache true, the result is {both[1],
        // both[0]}.
        List<JSONObject> both = host.awaitAll(serviceId, host.send(serviceId, request), 2);
        // optBoolean gives false when isCache is absent, so a reply without the key counts as the
        // callback's.
        boolean firstIsCall = both.get(0).optBoolean("isCache");
        return new JSONObject[] {both.get(firstIsCall ? 1 : 0), both.get(firstIsCall ? 0 : 1)};
    }

    /** the callback reply of one of the four callback-only services */
    private Object only(String serviceId, String request) throws Exception {
        // RstMsg is returned untyped; callers compare it with a boxed true or false, so both the
        // type and the value are checked.
        return host.await(serviceId, host.send(serviceId, request)).get("RstMsg");
    }

    /** a LINE login; returns the verifyToken Unity got in onGameStart */
    private String lineLogin() throws Exception {
        return host.login(true).getJSONObject("RstMsg").getString("verifyToken");
    }

    private void verify() throws Exception {
        // doVerify answers twice; waiting for both means the game token is in place before the
        // next request is sent.
        host.awaitAll("doVerify", host.send("doVerify", "{}"), 2);
    }

    private void setScore(int factor, double score) throws Exception {
        // The double is joined into the JSON text as written by Java, so a score of 300 is sent as
        // "300.0".
        assertEquals(true, only("setMyScore", "{\"txid\":\"t\",\"inputScoreWithFactorType\":[{\"factor\":" + factor
                + ",\"score\":" + score + "}]}"));
    }

    private static String aggregate(String options, String verifyToken, int factor) {
        // options is one comma-separated string of command names. contentId is fixed to heart1,
        // which the presentMeta assertion depends on.
        return "{\"txid\":\"tx-aggr\",\"start\":1,\"display\":10,\"factor\":" + factor + ",\"contentId\":\"heart1\","
                + "\"verifyToken\":\"" + verifyToken + "\",\"aggregateCommandOption\":\"" + options + "\"}";
    }

    @Test
    public void aggregatedInfoVerifiesAndGathersEveryOption() throws Exception {
        // The score is recorded in a first session. deleteAuthInfo then ends that session, so the
        // second login has no game token, and only the aggregate's verify option can supply one.
        lineLogin();
        verify();
        setScore(71, 300);
        host.call("deleteAuthInfo", "{\"isLine\":true}");
        String verifyToken = lineLogin(); // a new session: no game token until the aggregate's own verify

        JSONObject[] replies = replies("getAggregatedInfo", aggregate("verify,getScore,getScores,getPrevScores,"
                + "getRankingMeta,getPendingCount,getPresentMeta,getProfile,getFriends,getChannelFriends", verifyToken, 71));

        // replies[1] is the call's own reply; the loop then demands the same data from both
        // replies.
        assertTrue(replies[1].getBoolean("isCache"));
        for (JSONObject reply : replies) {
            assertEquals(0, reply.getInt("status"));
            JSONObject data = reply.getJSONObject("RstMsg");
            assertEquals(0, data.getJSONObject("error").getInt("code"));
            // scoreBest must be exactly the 300 set above (delta 0).
            assertEquals(300, data.getJSONArray("myScore").getJSONObject(0).getDouble("scoreBest"), 0);
            assertEquals(LINE_USER, data.getJSONArray("sortedScores").getJSONObject(0).getString("mid"));
            // No previous scores, because factor 71's ranking period has not ended.
            assertEquals(0, data.getJSONArray("prevScores").length());
            assertTrue(data.getJSONArray("rankingMeta").toString().contains("\"factor\":71"));
            assertEquals("Test User", data.getJSONObject("profile").getString("displayName"));
            assertEquals(3, data.getJSONObject("friends").getInt("total"));
            assertEquals(2, data.getJSONObject("gameFriends").getInt("total"));
            assertEquals("heart1", data.getJSONArray("presentMeta").getJSONObject(0).getString("contentId"));
            assertTrue(data.getJSONObject("pendingCount").getJSONObject("data").has("user"));
        }
        // A non-empty game token after the aggregate shows that its verify option stored one.
        assertFalse(host.call("getGameToken", "{}").getString("RstMsg").isEmpty());
    }

    @Test
    public void aggregatedInfoWithAnotherVerifyTokenIsRefused() throws Exception {
        lineLogin();

        // The verifyToken differs from the one onGameStart handed out, and the call's reply must
        // report status 1.
        JSONObject reply = host.call("getAggregatedInfo", aggregate("verify,getProfile", "not-the-login-token", 1));

        assertEquals(1, reply.getInt("status"));
    }

    @Test
    public void userDefaultInfoGathersWhatTheSettingsTurnOn() throws Exception {
        lineLogin();
        verify();
        setScore(72, 150);

        JSONObject[] replies = replies("getUserDefaultInfo", "{\"txid\":\"tx-udi\",\"start\":2,\"display\":1,"
                + "\"factor\":72,\"contentId\":\"gem10\",\"verifyToken\":\"\"}");

        assertTrue(replies[1].getBoolean("isCache"));
        for (JSONObject reply : replies) {
            assertEquals(0, reply.getInt("status"));
            JSONObject data = reply.getJSONObject("RstMsg");
            assertEquals(150, data.getJSONArray("myScore").getJSONObject(0).getDouble("scoreBest"), 0);
            assertEquals("u2friend", data.getJSONObject("friends").getJSONArray("contacts").getJSONObject(0).getString("mid"));
            assertEquals("gem10", data.getJSONArray("presentMeta").getJSONObject(0).getString("contentId"));
            assertEquals("", data.getJSONObject("profile").getString("mid")); // not asked for
        }
    }

    @Test
    public void userDefaultInfoAfterAnotherDeviceTookTheSessionIsExpired() throws Exception {
        String verifyToken = lineLogin();
        verify();
        // the same user verifies on another device: the server drops this device's game token
        HttpURLConnection other = (HttpURLConnection) new URL("http://lgproxy.example:11000/Verify/login/verify").openConnection();
        // setDoOutput(true) makes the connection a POST with a body. getResponseCode below is what
        // sends the request and waits for the answer.
        other.setDoOutput(true);
        // Verifies again with the same verifyToken, as a second device of the same user would.
        other.getOutputStream().write(new JSONObject().put("appId", PluginHost.APP_ID).put("reqStr", verifyToken)
                .toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        JSONObject[] replies = replies("getUserDefaultInfo", "{\"txid\":\"tx-udi\",\"start\":1,\"display\":10,"
                + "\"factor\":1,\"contentId\":\"\",\"verifyToken\":\"\"}");

        // The call's reply reports failure, and both replies must carry the same error code.
        assertEquals(1, replies[1].getInt("status"));
        assertEquals(131584, replies[1].getJSONObject("RstMsg").getJSONObject("error").getInt("code"));
        assertEquals(131584, replies[0].getJSONObject("RstMsg").getJSONObject("error").getInt("code"));
    }

    @Test
    public void rankingScoreSetIsReadBackAndIsThePreviousPeriodsOnceItsPeriodEnds() throws Exception {
        lineLogin();
        verify();
        setScore(73, 88.5);

        // Both replies must read back the 88.5 just set for factor 73.
        for (JSONObject reply : replies("getMyScore", "{\"txid\":\"t\",\"listFactor\":[{\"factor\":73}]}")) {
            assertEquals(88.5, reply.getJSONArray("RstMsg").getJSONObject(0).getDouble("scoreBest"), 0);
        }
        for (JSONObject reply : replies("getRankingScoreList", "{\"txid\":\"t\",\"factor\":73,\"start\":0,\"count\":10}")) {
            JSONObject first = reply.getJSONArray("RstMsg").getJSONObject(0);
            assertEquals(LINE_USER, first.getString("mid"));
            assertEquals(88.5, first.getDouble("score"), 0);
        }
        for (JSONObject reply : replies("getPrevRankingScoreList", "{\"txid\":\"t\",\"factor\":73,\"start\":0,\"count\":10}")) {
            assertEquals(0, reply.getJSONArray("RstMsg").length()); // the period has not turned yet
        }
        for (JSONObject reply : replies("getRankingMeta", "{\"txid\":\"t\"}")) {
            assertTrue(reply.getJSONArray("RstMsg").toString().contains("\"factor\":73"));
        }

        // The finally block clears the property even if setScore fails, so only factor 75 gets the
        // short period and later factors keep the normal one.
        System.setProperty("stubserver.rankingPeriodMillis", "1"); // a new factor's period ends a millisecond on
        try {
            setScore(75, 40);
        } finally {
            System.clearProperty("stubserver.rankingPeriodMillis");
        }
        String board = "{\"txid\":\"t\",\"factor\":75,\"start\":0,\"count\":10}";
        // Factor 75's period is already over, so its score of 40 now shows in the previous-period
        // list.
        for (JSONObject reply : replies("getPrevRankingScoreList", board)) {
            assertEquals(40, reply.getJSONArray("RstMsg").getJSONObject(0).getDouble("score"), 0);
        }
        // The current list for factor 75 is empty; only the callback reply is checked.
        assertEquals(0, replies("getRankingScoreList", board)[0].getJSONArray("RstMsg").length());
    }

    @Test
    public void presentSentIsPendingThenAccepted() throws Exception {
        // A guest sends a present to the isLine user, then logs out (onGameRestart). The isLine
        // user then logs in and verifies, so the pending box read below is that user's.
        host.login(false);
        verify();
        assertEquals(true, only("sendPresent", "{\"txid\":\"t\",\"contentId\":\"heart1\",\"toUser\":\"" + LINE_USER + "\"}"));
        host.await("onGameRestart", host.send("deleteAuthInfo", "{\"isLine\":false}"));
        host.await("onGameStart", host.send("loginWithoutView", "{\"isLine\":true}"));
        verify();

        // Earlier tests may have left presents in the box, so the test compares against this count
        // rather than a fixed number.
        int pending = replies("getPendingCount", "{\"txid\":\"t\"}")[0].getJSONObject("RstMsg").getInt("user");
        JSONArray box = replies("getPendingList", "{\"txid\":\"t\",\"startIdx\":0,\"count\":100}")[0]
                .getJSONObject("RstMsg").getJSONArray("user");
        // The last entry is taken to be the present just sent, and the count must match the length
        // of the list.
        JSONObject present = box.getJSONObject(box.length() - 1);
        assertEquals(pending, box.length());
        assertEquals("heart1", present.getString("contentId"));

        // Accepting by the listed id must succeed and must lower the pending count by exactly one.
        assertEquals(true, only("acceptPresent", "{\"txid\":\"t\",\"presentId\":\"" + present.getString("id") + "\"}"));

        JSONObject[] after = replies("getPendingCount", "{\"txid\":\"t\"}");
        assertEquals(pending - 1, after[0].getJSONObject("RstMsg").getInt("user"));
        assertTrue(after[1].getBoolean("isCache"));
        JSONArray meta = replies("getPresentMeta", "{\"txid\":\"t\"}")[0].getJSONArray("RstMsg");
        // Reads the English text of the second presentMeta entry from the callback reply.
        assertEquals("ten gems", meta.getJSONObject(1).getJSONObject("text").getString("en"));
    }

    @Test
    public void presentOfUnknownContentIsAServerError() throws Exception {
        lineLogin();
        verify();

        // An unknown contentId makes the callback report false.
        assertEquals(false, only("sendPresent", "{\"txid\":\"t\",\"contentId\":\"nothing\",\"toUser\":\"u1friend\"}"));
    }

    @Test
    public void pushRegistersThisDeviceForTheUser() throws Exception {
        lineLogin();
        // received(regex) lists the recorded requests whose path matches; the count taken first
        // makes get(before) the registration caused by this call.
        int before = StubServer.start().received("^/push/v1/device$").size();

        assertEquals(0, host.call("setClientInfoToPush", "{}").getInt("status"));

        JSONObject registered = new JSONObject(StubServer.start().received("^/push/v1/device$").get(before).body);
        assertEquals(LINE_USER, registered.getString("mid"));
        assertEquals(PluginHost.APP_ID, registered.getString("appId"));
        // The registration must carry a non-empty device id along with the user and app.
        assertFalse(registered.getString("deviceId").isEmpty());
    }

    @Test
    public void reservationParamsForServerAndClient() throws Exception {
        lineLogin();
        verify();
        // The prefix ends at modelType and is completed with 0 for the server form and 1 for the
        // client form below.
        String request = "{\"productId\":\"gem_100\",\"currency\":\"JPY\",\"price\":\"120\",\"shopOrderId\":\"o-7\",\"modelType\":";

        JSONObject server = host.call("getBillingReservationHttpReqParams", request + "0}").getJSONObject("RstMsg");
        JSONObject client = host.call("getBillingReservationHttpReqParams", request + "1}").getJSONObject("RstMsg");

        assertEquals("application/x-www-form-urlencoded", server.getJSONObject("headers").getString("Content-Type"));
        // The server form is a url-encoded body that starts with appId and has userHash set to the
        // logged-in mid.
        assertTrue(server.getString("entity").startsWith("appId=LGTEST01&userHash=" + LINE_USER + "&productId=gem_100&"));
        assertTrue(server.getString("entity").contains("&price=120&appStoreCode=GOOGLE&shopOrderId=o-7&cpId=TEST01_GG&"));
        // The client form carries the verified game token in a header and has no userHash in its
        // body.
        assertEquals(host.call("getGameToken", "{}").getString("RstMsg"),
                client.getJSONObject("headers").getString("X-LGApp-GameToken"));
        assertFalse(client.getString("entity").contains("userHash"));
    }

    @Test
    public void reservationBeforeLoginIsEmpty() throws Exception {
        host.init();

        JSONObject params = host.call("getBillingReservationHttpReqParams", "{\"productId\":\"gem_100\","
                + "\"currency\":\"JPY\",\"price\":\"120\",\"shopOrderId\":\"o-8\",\"modelType\":0}").getJSONObject("RstMsg");

        // Passes when entity is absent or empty.
        assertFalse(params.has("entity") && !params.getString("entity").isEmpty());
    }

    @Test
    public void callsBeforeInitReachNothing() throws Exception {
        // Nulls the plugin's static core reference, so these calls meet a plugin that was never
        // initialised.
        Field api = LGCSDKUnityPluginActivity.class.getDeclaredField("lgCoreAPI");
        api.setAccessible(true);
        api.set(null, null); // a fresh process: the plugin holds no LGCore yet
        // Unity messages are counted first, so only those sent after this point are searched.
        int before = UnityPlayer.messages().size();

        // A call that returns a reply, a send that is not awaited, and a listener call all go
        // through the uninitialised plugin.
        JSONObject reply = host.call("getRankingMeta", "{\"txid\":\"t\"}");
        host.send("setMyScore", "{\"txid\":\"t\",\"inputScoreWithFactorType\":[{\"factor\":1,\"score\":1}]}");
        host.call("addListener", "{}");

        assertEquals(0, reply.getInt("status"));
        assertEquals(0, reply.getJSONObject("RstMsg").length());
        // No message after the count may mention setMyScore, shown by searching the sublist's
        // text.
        assertFalse(UnityPlayer.messages().subList(before, UnityPlayer.messages().size()).toString().contains("setMyScore"));
    }

    @Test
    public void cacheAnswersWhileTheServerIsLate() throws Exception {
        lineLogin();
        verify();
        setScore(74, 10);
        String request = "{\"txid\":\"t\",\"factor\":74,\"start\":0,\"count\":10}";
        // The first fetch stores score 10 in the cache. The score is then raised to 20, and the
        // delay makes the server answer slower than the cache hit time.
        replies("getRankingScoreList", request);
        host.call("clearExpiredCache", "{}"); // the reply just cached is not expired: it stays
        setScore(74, 20);
        GameEndpoints.setDelayMillis(4000); // longer than cache.hit.time (3 s)

        JSONObject[] replies = replies("getRankingScoreList", request);

        // The call's own reply comes from the cache and still shows 10, while the late callback
        // reply shows the new score of 20.
        assertEquals(10, replies[1].getJSONArray("RstMsg").getJSONObject(0).getDouble("score"), 0);
        assertEquals(20, replies[0].getJSONArray("RstMsg").getJSONObject(0).getDouble("score"), 0);
    }
}
