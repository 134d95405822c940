/*
 * Static wrappers over the WebView cookie store. createCookieSyncManager must run before
 * startCookieSync or stopCookieSync, because CookieSyncManager.getInstance throws
 * IllegalStateException until createInstance has been called.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * The WebView cookies of the board screen.
 */
@SuppressWarnings("deprecation")
public final class NoticeCookieManager {

    private NoticeCookieManager() {
    }

    public static void createCookieSyncManager(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static void startCookieSync() {
        CookieSyncManager.getInstance().startSync();
    }

    public static void stopCookieSync() {
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Removes only session cookies, those without an expiry; persistent cookies stay.
     */
    public static void clearNoticeCookie() {
        CookieManager.getInstance().removeSessionCookie();
    }
}
