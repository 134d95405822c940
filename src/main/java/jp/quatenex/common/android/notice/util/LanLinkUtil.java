package jp.quatenex.common.android.notice.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LanSchmePair;

/**
 * Tells the links of notices and board pages apart and opens them.
 */
public final class LanLinkUtil {

    private static final LogObject log = new LogObject("LAN-Link");

    private LanLinkUtil() {
    }

    public static boolean isHttpsWebLink(Uri uri) {
        // equalsIgnoreCase with a null scheme is false, so a URL without a scheme never counts.
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isHttpWebLink(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isPdfFileLink(Uri uri) {
        String path = uri.getPath();
        // Only the path is checked, ignoring case, so a .pdf name in the query doesn't count.
        return path != null && path.toLowerCase().endsWith(".pdf");
    }

    public static boolean isMarketLink(Uri uri) {
        // Either the market scheme or the store's web host counts.
        return "market".equalsIgnoreCase(uri.getScheme()) || "play.google.com".equalsIgnoreCase(uri.getHost());
    }

    public static boolean isLanLink(Uri uri) {
        return "lan".equalsIgnoreCase(uri.getScheme());
    }

    /** "lan://host?query" split into its parts (the query is kept raw: it may be a whole URL); null if not such a link */
    public static LanSchmePair getLanSchemePair(String url) {
        // indexOf finds the first "://"; a URL without one, or starting with it, gives null.
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (schemeEnd <= 0) {
            return null;
        }
        LanSchmePair pair = new LanSchmePair();
        pair.scheme = url.substring(0, schemeEnd);
        String rest = url.substring(schemeEnd + 3);
        int q = rest.indexOf('?');
        pair.host = q < 0 ? rest : rest.substring(0, q);
        pair.query = q < 0 ? "" : rest.substring(q + 1);
        if (pair.host.endsWith("/")) {
            pair.host = pair.host.substring(0, pair.host.length() - 1);
        }
        return pair;
    }

    public static boolean isLanHostBrowser(String host) {
        return "browser".equalsIgnoreCase(host);
    }

    public static boolean isLanHostLanUserInfo(String host) {
        return "userinfo".equalsIgnoreCase(host);
    }

    public static boolean isLanHostClose(String host) {
        return "close".equalsIgnoreCase(host);
    }

    /** loads the URL, giving the user id and hash as cookies only to the hosts allowed to know the user */
    public static void setCookieNLoadUrl(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // Cookies are set only when the host is in the configured list; other pages load without
        // them.
        if (uri.getHost() != null && LineNoticeConfig.getValidUserHosts().contains(uri.getHost())) {
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie URL is scheme and host only, so the cookies cover every path on that
            // host.
            String base = uri.getScheme() + "://" + uri.getHost();
            cookieManager.setCookie(base, "userId=" + nullToEmpty(LineNoticeConfig.getUserId()));
            cookieManager.setCookie(base, "userHash=" + ApiHelper.makeUserHash());
        }
        webView.loadUrl(url);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static void sendToBrowser(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that isn't an Activity;
        // sendToBrowserInCurrentTask leaves it out so the browser joins the caller's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void sendToBrowserInCurrentTask(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            log.error("no activity for " + intent.getData());
            return false;
        }
    }

    public static void sendLinkToApp(String url) {
        AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
        // Without a registered listener the link goes nowhere.
        if (listener != null) {
            listener.onReceiveAppLink(url);
        }
    }

    /** opens a market link in the store app; false if it isn't one or nothing could open it */
    public static boolean checkAndExecutePlayStore(Context context, String url) {
        // Only market links pass; anything else returns false so the caller can try its next
        // check.
        if (context == null || StringUtils.isEmpty(url) || !isMarketLink(Uri.parse(url))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivity(context, intent);
    }

    /** opens an http(s) link in the browser; false if it isn't one */
    public static boolean checkAndExecuteWebLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        // true is returned once the scheme matches, even when sendToBrowser returns early on a
        // null context.
        if (!isHttpWebLink(uri) && !isHttpsWebLink(uri)) {
            return false;
        }
        sendToBrowser(context, url);
        return true;
    }

    /** handles lan://browser?url; other lan:// links go to the app; false if it isn't a lan:// link */
    public static boolean checkAndExecuteLanLink(Context context, String url) {
        if (!isLanLink(Uri.parse(url))) {
            return false;
        }
        LanSchmePair pair = getLanSchemePair(url);
        if (pair != null && isLanHostBrowser(pair.host)) {
            sendToBrowser(context, pair.query);
        } else {
            sendLinkToApp(url);
        }
        return true;
    }
}
