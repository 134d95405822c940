package com.linecorp.air.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Air bridge Unity calls: the server phase, the one-time init whose result reaches Unity, and the inspection.
 * UnityApi keeps its state in statics for the whole run, so the methods run in name order: init comes before
 * inspect, which needs the activity init found.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityApiTest {

    @Test
    public void a_phaseOneIsDebugAnyOtherRelease() {
        assertEquals(0, UnityApi.AirSetPhase(1));
        assertEquals("phase AIR_PHASE_DEBUG", lastAirLog());
        assertEquals(0, UnityApi.AirSetPhase(2));
        assertEquals("phase AIR_PHASE_RELEASE", lastAirLog());
    }

    @Test
    public void b_initializeReportsToUnityOnce() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityApi.AirSetPhase(1);
        int before = UnityPlayer.messages().size();

        assertEquals(0, UnityApi.InitializeFromUnity(1234, "secret"));
        // to the callback object and method UnityApi decodes, "type:error:the SDK's text"
        UnityPlayer.Message sent = UnityPlayer.await(Api.decodeValue("4ee1c20e4dcece2174c0e82c68"), before, 1000);
        assertNotNull(sent);
        assertEquals(Api.decodeValue("49b295316f839d1b"), sent.gameObject);
        String separator = Api.decodeValue("3b");
        assertTrue(sent.message, sent.message.startsWith(Api.AirCallbackType.AIR_CALLBACK_INITIALIZE.code + separator + 0 + separator));

        assertEquals(0, UnityApi.InitializeFromUnity(1234, "secret"));
        assertEquals(before + 1, UnityPlayer.messages().size());
    }

    @Test
    public void c_inspectReachesTheSdk() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityApi.InitializeFromUnity(1234, "secret");

        // through the activity the init found
        assertEquals(0, UnityApi.InspectFromUnity(7, 2));
    }

    private static String lastAirLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AirApi");
        return logs.get(logs.size() - 1).msg;
    }
}
