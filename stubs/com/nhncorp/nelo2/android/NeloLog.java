/*
 * Stand-in for NHN's NELO2 client (com.nhncorp.nelo2.android.NeloLog; NELO can't be had here). init keeps the
 * collector address and project; each log is posted at once as one JSON object to that collector (the stand-in
 * server records it), with the custom fields put so far.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class NeloLog {
    private static String collectorUrl;
    private static String projectName;
    private static String projectVersion;
    private static final Map<String, String> customMessages = new LinkedHashMap<>();

    public static synchronized boolean init(Application application, String url, int port, String project, String version) {
        try {
            URL parsed = new URL(url);
            collectorUrl = new URL(parsed.getProtocol(), parsed.getHost(), port, parsed.getFile()).toString();
        } catch (Exception e) {
            return false;
        }
        projectName = project;
        projectVersion = version;
        return true;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessages.put(key, value);
    }

    public static void debug(String errorCode, String message) { send("DEBUG", errorCode, message, null); }
    public static void debug(String errorCode, String message, String location) { send("DEBUG", errorCode, message, location); }
    public static void info(String errorCode, String message) { send("INFO", errorCode, message, null); }
    public static void info(String errorCode, String message, String location) { send("INFO", errorCode, message, location); }
    public static void warn(String errorCode, String message) { send("WARN", errorCode, message, null); }
    public static void warn(String errorCode, String message, String location) { send("WARN", errorCode, message, location); }
    public static void error(String errorCode, String message) { send("ERROR", errorCode, message, null); }
    public static void error(String errorCode, String message, String location) { send("ERROR", errorCode, message, location); }
    public static void fatal(String errorCode, String message) { send("FATAL", errorCode, message, null); }
    public static void fatal(String errorCode, String message, String location) { send("FATAL", errorCode, message, location); }

    private static synchronized void send(String level, String errorCode, String message, String location) {
        if (collectorUrl == null) {
            return;
        }
        try {
            JSONObject log = new JSONObject();
            log.put("projectName", projectName);
            log.put("projectVersion", projectVersion);
            log.put("logLevel", level);
            log.put("errorCode", errorCode);
            log.put("body", message);
            if (location != null) {
                log.put("location", location);
            }
            for (Map.Entry<String, String> field : customMessages.entrySet()) {
                log.put(field.getKey(), field.getValue());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(collectorUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(log.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            System.err.println("NeloLog stand-in: " + e);
        }
    }
}
