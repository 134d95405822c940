/*
 * Checks the social graph services after a login through PluginHost; setUp builds a fresh host and
 * logs in, and tearDown destroys the activity. Each query service answers twice under its own
 * serviceId, once with isCache and once through the listener, in either order. listenerReply waits
 * for both, picks the listener's reply, asserts status 0 and returns its RstMsg. sendMessage is
 * awaited as a single reply.
 */
package com.linecorp.lgunityplugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The LINE social graph after a LINE login: each call is answered at once and again through LGChannelAPIListener.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialGraphTest {
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        host = new PluginHost();
        // login(true) inits and waits for onGameStart, so every test starts logged in.
        host.login(true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** of the two replies for the service, the listener's: the call's own has isCache, and either may come first */
    private static JSONObject ofListener(List<JSONObject> replies) {
        // If the first reply carries isCache, the listener's reply is the second; otherwise it is
        // the first. Exactly two replies are expected.
        return replies.get(replies.get(0).has("isCache") ? 1 : 0);
    }

    /** the listener's reply */
    private JSONObject listenerReply(String serviceId, String request) throws Exception {
        JSONObject reply = ofListener(host.awaitAll(serviceId, host.send(serviceId, request), 2));
        assertEquals(0, reply.getInt("status"));
        return reply.getJSONObject("RstMsg");
    }

    @Test
    public void getMyProfile() throws Exception {
        assertEquals("Test User", listenerReply("getMyProfile", "{}").getString("displayName"));
    }

    @Test
    public void getMyFriendsPages() throws Exception {
        // start 2 with display 1 returns one contact, the second friend, while total still counts
        // all 3.
        JSONObject users = listenerReply("getMyFriends", "{\"start\":2,\"display\":1}");

        assertEquals(3, users.getInt("total"));
        assertEquals("u2friend", users.getJSONArray("contacts").getJSONObject(0).getString("mid"));
    }

    @Test
    public void getMyGameFriends() throws Exception {
        assertEquals(2, listenerReply("getMyGameFriends", "{\"start\":1,\"display\":10}").getInt("total"));
    }

    @Test
    public void getProfiles() throws Exception {
        JSONObject users = listenerReply("getProfiles", "{\"mids\":[\"u3friend\"]}");

        assertEquals("Friend Three", users.getJSONArray("contacts").getJSONObject(0).getString("displayName"));
    }

    @Test
    public void afterLogoutTheAccessTokenIsMissing() throws Exception {
        // Waiting for onGameRestart makes sure the logout has finished before the profile is asked
        // for.
        host.await("onGameRestart", host.send("deleteAuthInfo", "{\"isLine\":true}"));

        List<JSONObject> replies = host.awaitAll("getMyProfile", host.send("getMyProfile", "{}"), 2);

        assertEquals(100, ofListener(replies).getInt("status")); // LGSocialGraphStatus.NOT_FOUND_ACCESS_TOKEN
    }

    @Test
    public void sendMessageToSomeoneNotAFriendIsAServerError() throws Exception {
        // Only one sendMessage reply is awaited; to a user who is not a friend, its status is 101.
        JSONObject reply = host.await("sendMessage", host.send("sendMessage", "{\"userIds\":[\"u9stranger\"],"
                + "\"templateId\":\"t1\",\"msg\":{},\"subMsg\":{},\"altMsg\":{},\"linkMsg\":{}}"));

        assertEquals(101, reply.getInt("status")); // LGSocialGraphStatus.SERVER_ERROR
    }

    @Test
    public void sendMessageToAFriend() throws Exception {
        JSONObject reply = host.await("sendMessage", host.send("sendMessage", "{\"userIds\":[\"u1friend\"],"
                + "\"templateId\":\"t1\",\"msg\":{\"a\":\"b\"},\"subMsg\":{},\"altMsg\":{},\"linkMsg\":{}}"));

        assertEquals(0, reply.getInt("status"));
    }
}
