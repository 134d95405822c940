/*
 * Loads the SDK's asset files and offers small string helpers. The single shared instance keeps
 * LGCore.properties in properties and LGCore.json's version in jsonVersion; loadProperties and
 * loadLGCoreJson fill them, while getProperty and checkPreCondition read them, all synchronized on
 * the instance. checkPreCondition gives a meaningful answer only after both loaders have run:
 * before that the appId lookup yields an empty string and the version check is skipped.
 * loadPreCondition, parseBodyStr and makeParamString keep no state, and each returns a new result.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's asset files: LGConfig.properties (the optional precondition of a debug phase), LGCore.properties
 * (the application's settings) and LGCore.json (the SDK version the assets were made for).
 */
public class LGCoreUtil {
    private static final String TAG = "LGCoreUtil";
    /**
     * Created eagerly, so every caller of getInstance shares the same properties and jsonVersion.
     */
    private static final LGCoreUtil instance = new LGCoreUtil();

    /**
     * Replaced as a whole by loadProperties; read only inside synchronized methods.
     */
    private final Properties properties = new Properties();
    /**
     * Stays null while LGCore.json is absent, unreadable or has no version, and null makes
     * checkPreCondition skip the version comparison.
     */
    private String jsonVersion = null;

    private LGCoreUtil() {
    }

    public static LGCoreUtil getInstance() {
        return instance;
    }

    public Map<String, String> loadPreCondition(Context context) {
        Map<String, String> precondition = new HashMap<String, String>();
        Properties config = new Properties();
        // A missing LGConfig.properties surfaces as an IOException, is logged at debug level, and
        // leaves the returned map empty.
        try (InputStream in = context.getApplicationContext().getAssets().open("LGConfig.properties")) {
            config.load(in);
            for (String key : config.stringPropertyNames()) {
                precondition.put(key, config.getProperty(key));
            }
        } catch (IOException e) {
            Log.d(TAG, "no LGConfig.properties: " + e);
        }
        return precondition;
    }

    public synchronized void loadProperties(AssetManager assets) {
        try (InputStream in = assets.open("LGCore.properties")) {
            // Cleared only after the file opened, so keys from an earlier load cannot survive; if
            // open fails, clear is never reached and the earlier values stay.
            properties.clear();
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "LGCore.properties could not be read: " + e);
        }
    }

    public synchronized void loadLGCoreJson(AssetManager assets) {
        try (InputStream in = assets.open("LGCore.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Any failure, including malformed JSON, resets jsonVersion to null, which turns the
            // version check off.
            jsonVersion = new JSONObject(out.toString("UTF-8")).optString("version", null);
        } catch (Exception e) {
            Log.d(TAG, "LGCore.json could not be read: " + e);
            jsonVersion = null;
        }
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * @return true when LGCore.properties names the same appId and LGCore.json, if there is one, the same SDK version
     */
    public synchronized boolean checkPreCondition(String appId, String sdkVersion) {
        // A missing appId key compares an empty string, so it fails for any non-empty appId, and
        // it also fails when appId is null.
        if (!properties.getProperty("appId", "").equals(appId)) {
            Log.e(TAG, "appId of LGCore.properties does not match: " + appId);
            return false;
        }
        if (jsonVersion != null && !jsonVersion.equals(sdkVersion)) {
            Log.e(TAG, "version of LGCore.json (" + jsonVersion + ") does not match the SDK: " + sdkVersion);
            return false;
        }
        return true;
    }

    /** the members of a flat JSON object, as strings */
    public Map<String, String> parseBodyStr(String body) {
        // LinkedHashMap keeps the order in which keys() yields the members.
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // JSON null becomes an empty string and other values become their string form,
                // e.g. {"a":1,"b":null} gives a="1", b="".
                map.put(key, json.isNull(key) ? "" : json.getString(key));
            }
        } catch (Exception e) {
            // A body that cannot be parsed yields an empty map instead of an exception.
            Log.e(TAG, "parseBodyStr failed: " + e);
        }
        return map;
    }

    /** k1=v1&k2=v2..., URL-encoded */
    public String makeParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The '&' goes only between pairs, never before the first.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding turns spaces into '+', and a null value becomes empty, e.g. {"a
                // b":"x&y","c":null} gives "a+b=x%26y&c=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(TextUtils.isEmpty(e.getValue()) ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "makeParamString failed: " + e);
        }
        return sb.toString();
    }
}
