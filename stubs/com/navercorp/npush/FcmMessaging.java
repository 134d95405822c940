/*
 * Stand-in for NAVER npush's FcmMessaging (npush and Firebase can't be had here): register keeps a device id for the
 * sender id on this device, unregister drops it. getDeviceId hands back the registered id, or this device's id.
 */
package com.navercorp.npush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FcmMessaging {
    private static final String PREFS = "npush_stand_in";

    public static void register(Context context, String senderId) {
        prefs(context).edit().putString("senderId", senderId).putString("deviceId", getDeviceId(context)).apply();
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove("senderId").apply();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = "npush-" + UUID.randomUUID();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
