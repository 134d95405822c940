/*
 * Holds the query-parameter names, link hosts and allowed URL schemes used for promotion links,
 * plus helpers that read a query parameter and open a URL with a view intent. getQueryValue parses
 * the URL with Uri and returns the decoded parameter value, or null when the parameter is absent.
 */
package com.linecorp.pion.promotion.internal.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class LinkActionManager {
    private static final String TAG = "PION_LinkActionManager";

    /**
     * Fixed-size list from Arrays.asList: contains works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> ALLOW_SCHEMES = Arrays.asList("http", "https", "ftp", "mailto", "file", "data", "irc", "about");

    public static final String LINE_SCHEME = "line3rdp";
    public static final String ANDROID_SCHEME = "androidScheme";
    public static final String GOOGLEPLAY_URL = "googleplayUrl";
    public static final String TEMPLATE_ID = "templateId";
    public static final String FRAME_TYPE = "frameType";
    public static final String CHANNEL = "channel";
    public static final String CLOSE_CURRENTWINDOW = "closeCurrentWindow";
    public static final String CLOSE_AFTERLAUNCH = "closeAfterLaunch";
    public static final String FRAME = "frame";
    public static final String HOST_LINK = "link";
    public static final String HOST_APPLINK = "applink";
    public static final String HOST_VIDEOLINK = "videolink";
    public static final String HOST_TEMPLATELINK = "templatelink";
    public static final String HOST_CLOSE = "close";

    public static String getQueryValue(String url, String key) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    public static String getQueryValue(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    /**
     * Sends the view intent through a PendingIntent with request code 1001. FLAG_IMMUTABLE states
     * its mutability explicitly, which Android 12 and later require. If the pending intent was
     * cancelled, send() throws PendingIntent.CanceledException, which reaches the caller through
     * throws Exception.
     */
    public static void openDeeplink(Context context, String url) throws Exception {
        Intent deepLinkIntent = new Intent();
        deepLinkIntent.setData(Uri.parse(url));
        deepLinkIntent.setAction(Intent.ACTION_VIEW);
        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openDeepLink = PendingIntent.getActivity(context, 1001, deepLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        openDeepLink.send();
    }

}
