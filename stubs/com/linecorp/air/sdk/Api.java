/*
 * Stand-in for the LINE AIR anti-cheat SDK's Api class (the SDK is not served here), written from its one caller,
 * UnityApi. It holds the server phase, reports the init result through the listener at once, and inspects
 * nothing. decodeValue is a table of the hex strings UnityApi passes: the real decoding can't be had, so the
 * names the Unity bridge needs stand here in plain text (the callback object and method are placeholders of the
 * right length); any other input comes back unchanged.
 */
package com.linecorp.air.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Api {

    public enum AirPhase {
        AIR_PHASE_DEBUG,
        AIR_PHASE_RELEASE
    }

    public enum AirCallbackType {
        AIR_CALLBACK_INITIALIZE(1);

        public final int code;

        AirCallbackType(int code) {
            this.code = code;
        }
    }

    public interface OnAirCallbackListener {
        void onAirCallback(AirCallbackType type, int errorCode, String errorString);
    }

    private static final String TAG = "AirApi";

    private static final Map<String, String> values = new HashMap<>();

    static {
        values.put("728da04f38d5da491582be4923d4cb4d15dbad2155a7ad2b4696b70f6899", "com.unity3d.player.UnityPlayer");
        values.put("6cf9ea3a7cd6e72044ccd81046e8ca", "currentActivity");
        values.put("45ba81266b8d9e076faf843861aba528", "UnitySendMessage");
        values.put("3b", ":");
        values.put("49b295316f839d1b", "AirUnity");
        values.put("4ee1c20e4dcece2174c0e82c68", "CallbackUnity");
    }

    private static AirPhase phase = AirPhase.AIR_PHASE_RELEASE;

    public static String decodeValue(String value) {
        String decoded = values.get(value);
        return decoded != null ? decoded : value;
    }

    public static int AirSetPhase(AirPhase airPhase) {
        phase = airPhase;
        Log.i(TAG, "phase " + airPhase);
        return 0;
    }

    public static int AirInitialize(Context context, OnAirCallbackListener listener, int appId, String secret) {
        Log.i(TAG, "initialize appId " + appId + " on " + phase);
        listener.onAirCallback(AirCallbackType.AIR_CALLBACK_INITIALIZE, 0, "initialized appId " + appId + " on " + phase);
        return 0;
    }

    public static int AirInspect(Context context, int lparam, int errorLevel) {
        Log.i(TAG, "inspect lparam " + lparam + " errorLevel " + errorLevel);
        return 0;
    }
}
