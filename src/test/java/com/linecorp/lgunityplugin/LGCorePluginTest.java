/*
 * Sends the plugin's own services, the ones that read no game data, through PluginHost as
 * call_native would, and checks the status and RstMsg of each reply. A new host is made before
 * each test and closed after it. In these tests a status of 0 goes with success and 1 with a
 * refused call or a call made before init. Where a service reaches the network, the test reads the
 * request StubServer recorded, starting from a count taken before the call.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.lgcore.LGCore;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The plugin's own services, each sent through call_native as Unity sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class LGCorePluginTest {
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void initAndGetLGCoreInfoReplyTheCoreInfo() throws Exception {
        JSONObject reply = host.init();

        assertEquals(0, reply.getInt("status"));
        JSONObject info = reply.getJSONObject("RstMsg");
        assertEquals(PluginHost.APP_ID, info.getString("appId"));
        assertEquals("REAL", info.getString("phase"));
        assertEquals("1500000001", info.getString("channelId"));
        // getLGCoreInfo must return the same object that init returned; the two are compared by
        // their JSON text.
        assertEquals(info.toString(), host.call("getLGCoreInfo", "{}").getJSONObject("RstMsg").toString());
    }

    @Test
    public void initWithoutAppIdFails() throws Exception {
        // Only appId is empty and the other settings are filled in, so the failure can come from
        // appId alone.
        JSONObject reply = host.call("init", "{\"appId\":\"\",\"configKey\":\"key\",\"connectionTimeout\":\"10000\","
                + "\"gcmProjectNumber\":\"\"}");

        assertEquals(1, reply.getInt("status"));
    }

    @Test
    public void servicesBeforeInitFail() throws Exception {
        // init has not run, so each service must report status 1.
        assertEquals(1, host.call("getAggregatedInfo", "{\"txid\":\"tx1\",\"aggregateCommandOption\":\"getScore\"}")
                .getInt("status"));
        assertEquals(1, host.call("getProductsInfo", "{\"products\":[\"gem.100\"]}").getInt("status"));
        assertEquals(1, host.call("setClientInfoToPush", "{}").getInt("status"));
    }

    @Test
    public void addListenerAnswers() throws Exception {
        host.init();

        assertEquals(0, host.call("addListener", "{}").getInt("status"));
    }

    @Test
    public void uiLanguageIsKept() throws Exception {
        host.init();

        // languageType 4 is set and then read back unchanged.
        assertEquals(0, host.call("setUILanguage", "{\"languageType\":4}").getInt("status"));
        assertEquals(4, host.call("getUILanguage", "{}").getJSONObject("RstMsg").getInt("languageType"));
    }

    @Test
    public void cacheSettingsAndClearCacheAllDropsTheLoginData() throws Exception {
        host.init();
        // init alone is enough to leave login data stored.
        assertNotNull(LGCore.loadLoginData());

        assertEquals(0, host.call("setCacheExpirationTimeInterval", "{\"timeInterval\":\"3600\"}").getInt("status"));
        assertEquals(0, host.call("clearExpiredCache", "{}").getInt("status"));
        assertEquals(0, host.call("clearCacheAll", "{}").getInt("status"));

        // After clearCacheAll, no login data remains.
        assertNull(LGCore.loadLoginData());
    }

    @Test
    public void getGameTokenHandsOnTheVerifiedTokenUntilLogout() throws Exception {
        host.login(true);
        String verified = null;
        // Of the two doVerify messages, only the callback's carries a String RstMsg, and that
        // string is the token.
        for (JSONObject reply : host.awaitAll("doVerify", host.send("doVerify", "{}"), 2)) {
            if (reply.get("RstMsg") instanceof String) {
                verified = reply.getString("RstMsg"); // the callback's reply; the other one is the call's {}
            }
        }

        String token = host.call("getGameToken", "{}").getString("RstMsg");

        assertFalse(token.isEmpty());
        assertEquals(verified, token);
        host.call("deleteAuthInfo", "{\"isLine\":true}");
        // After logout the token reads as an empty string, not null.
        assertEquals("", host.call("getGameToken", "{}").getString("RstMsg")); // none until the next user's verify
    }

    @Test
    public void doVerifyBeforeLoginReachesUnityWithNull() throws Exception {
        host.init();

        List<JSONObject> replies = host.awaitAll("doVerify", host.send("doVerify", "{}"), 2);

        // Comparing the two isNull results with != is an exclusive or: exactly one of the two
        // replies has a null RstMsg.
        assertTrue(replies.get(0).isNull("RstMsg") != replies.get(1).isNull("RstMsg")); // the callback's; the call's {}
    }

    @Test
    public void detectRootingAndGameCheatingLetsACleanDevicePlay() throws Exception {
        host.init();

        JSONObject reply = host.call("detectRootingAndGameCheating", "{}");

        assertEquals(0, reply.getInt("status")); // all that a clean device hears: the check sends nothing else
        assertEquals(0, reply.getJSONObject("RstMsg").length());
    }

    @Test
    public void neloLogReachesTheCollector() throws Exception {
        host.init();
        // Requests to the store path are counted first, so get(before) is the log sent by this
        // call.
        int before = StubServer.start().received("^/_store$").size();

        host.call("sendNeloLogWithLogLevel", "{\"logLevel\":3,\"errorCode\":\"E42\",\"message\":\"boom\","
                + "\"location\":\"Stage1\",\"stabilityValue\":\"s1\"}");

        String log = StubServer.start().received("^/_store$").get(before).body;
        JSONObject sent = new JSONObject(log);
        // Request logLevel 3 arrives as the name ERROR; message is sent as body and stabilityValue
        // as StabilityCode.
        assertEquals("ERROR", sent.getString("logLevel"));
        assertEquals("E42", sent.getString("errorCode"));
        assertEquals("boom", sent.getString("body"));
        assertEquals("s1", sent.getString("StabilityCode"));
        assertTrue(sent.getString("projectName").startsWith(PluginHost.APP_ID));
    }
}
