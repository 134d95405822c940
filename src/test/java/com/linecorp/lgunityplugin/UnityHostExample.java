package com.linecorp.lgunityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Plays Unity: builds the plugin activity, starts the stand-in server, sends each call_native request of a JSON-lines
 * file (-Drequests=..., default examples/requests.jsonl) and prints every UnitySendMessage once the replies stop
 * coming (or the deadline passes).
 * Run: mvn -q test -Dtest=UnityHostExample -Drequests=examples/requests.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playRequests() throws Exception {
        StubServer.start();
        LGCSDKUnityPluginActivity activity = Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup().get();
        String file = System.getProperty("requests", "examples/requests.jsonl");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                JSONObject call = new JSONObject(line);
                if (!call.has("gameObjectName")) {
                    call.put("gameObjectName", "LGUnityGameObject").put("callbackName", "callbackProcess");
                }
                call.put("registTime", System.currentTimeMillis());
                System.out.println("call_native " + call);
                activity.call_native(call.toString());
                settle(1000);
            }
        }
        settle(3000);
        System.out.println("---- UnitySendMessage, in order ----");
        List<UnityPlayer.Message> messages = UnityPlayer.messages();
        for (UnityPlayer.Message message : messages) {
            System.out.println(message);
        }
    }

    /** runs the main looper until no new message came for the quiet time, at most 20 s */
    private static void settle(long quietMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        int seen = -1;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = UnityPlayer.messages().size();
            if (now != seen) {
                seen = now;
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange > quietMillis) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
