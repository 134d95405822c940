package com.linecorp.lgunityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Test support: the plugin activity as Unity drives it. Sends call_native requests and waits, running the main
 * looper, for the replies Unity would get.
 */
final class PluginHost {
    static final String APP_ID = "LGTEST01";

    final ActivityController<LGCSDKUnityPluginActivity> controller;
    final LGCSDKUnityPluginActivity activity;

    PluginHost() throws Exception {
        StubServer.start();
        // LGResourceUtil keeps the first application of the process; each Robolectric test has its own
        Field appContext = LGResourceUtil.class.getDeclaredField("sAppContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        Field coreApi = LGCSDKUnityPluginActivity.class.getDeclaredField("lgCoreAPI"); // static: an earlier test's init
        coreApi.setAccessible(true);
        coreApi.set(null, null);
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose(); // left by a test that failed before its activity was destroyed
        }
        UnityPlayer.clearMessages();
        controller = Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup();
        activity = controller.get();
    }

    /** sends one request; returns how many messages Unity had before it */
    int send(String serviceId, String request) throws Exception {
        int before = UnityPlayer.messages().size();
        activity.call_native(new JSONObject().put("serviceId", serviceId).put("gameObjectName", "LGUnityGameObject")
                .put("callbackName", "callbackProcess").put("registTime", System.currentTimeMillis())
                .put("request", request).toString());
        return before;
    }

    /** the first message for the serviceId after the first skip ones (waits up to 15 s) */
    JSONObject await(String serviceId, int skip) throws Exception {
        return awaitAll(serviceId, skip, 1).get(0);
    }

    /** the first count messages for the serviceId after the first skip ones (waits up to 15 s) */
    List<JSONObject> awaitAll(String serviceId, int skip, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = new ArrayList<>();
            List<UnityPlayer.Message> messages = UnityPlayer.messages();
            for (int i = skip; i < messages.size() && found.size() < count; i++) {
                JSONObject message = new JSONObject(messages.get(i).message);
                if (serviceId.equals(message.optString("serviceId"))) {
                    found.add(message);
                }
            }
            if (found.size() == count) {
                return found;
            }
            Thread.sleep(20);
        }
        fail("not " + count + " " + serviceId + " messages; got " + UnityPlayer.messages());
        return null;
    }

    /** the activity the given one started last (waits up to 15 s) */
    Intent awaitStarted(Activity from) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        fail("no activity started by " + from);
        return null;
    }

    JSONObject call(String serviceId, String request) throws Exception {
        return await(serviceId, send(serviceId, request));
    }

    JSONObject init() throws Exception {
        return call("init", "{\"appId\":\"" + APP_ID + "\",\"configKey\":\"key\",\"connectionTimeout\":\"10000\","
                + "\"gcmProjectNumber\":\"\"}");
    }

    /** init, then a LINE (or guest) login without the welcome screen; returns onGameStart */
    JSONObject login(boolean isLine) throws Exception {
        init();
        return await("onGameStart", send("loginWithoutView", "{\"isLine\":" + isLine + "}"));
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
