/*
 * Decides whether a URL belongs to the support form and, when asked, adds hidden inputs carrying
 * device details to the page loaded in a WebView. injectDeviceParameterToCsForm fills missing IDs
 * from LineNoticeConfig and builds a tab-separated record with getDeviceStatusInfo. It
 * Base64-encodes that record and, for it and the phone and mail values, builds a script with
 * makeCsParameterValueInjectionJs and runs it through executeJavascript. The record combines Build
 * values, the app version, a hashed ANDROID_ID when no token is passed, the SIM carrier, the
 * active network type and the first non-local IP address. The scripts append to the first element
 * named inquiryForm, so that form must already be in the page when injection runs.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

/**
 * デバイス情報を CS フォームに注入するための実装のまとめ。
 *
 * <p>
 * <u>旧 CS フォーム特定ルール</u>:
 * 旧 CS フォームの URL パターン (beta / real) のいずれかに一致する URL は、 CS URL とみなします。
 * </p>
 *
 * <p>
 * <u>新 CS フォーム特定ルール</u>:
 * [SCHEMA]://[HOST]の一致で判別します。
 * </p>
 *
 * <p>
 * <u>注入ルール</u>:
 * デバイス情報 (タブ区切り、 base64 エンコード)、携帯電話番号、メールアドレスを
 * hidden input としてフォームに追加します。
 * </p>
 */
public class DeviceParameterInjectionUtils {

    /**
     * Tag for the log calls below, each of which runs only when LineNoticeConfig.isDebug() is
     * true.
     */
    private static final String TAG = DeviceParameterInjectionUtils.class.getSimpleName();

    /**
     * Checked with matches(), so the whole URL must fit: https, one of the listed host or path
     * prefixes, then anything.
     */
    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_BETA = Pattern
            .compile("^https://((line|line-web)[.]beta[.]naver[.]jp/cs/|contact[.]line-beta[.]me/|beta[.]m[.]help[.]naver[.]com/lineapp/).*");

    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_REAL = Pattern
            .compile("^https://((line|line-web)[.]naver[.]jp/cs/|contact[.]line[.]me/|m[.]help[.]naver[.]com/lineapp/).*");

    /**
     * Only the scheme and authority of these two URIs are used; their paths play no part.
     */
    private static final Uri CS_FORM_2_0_URL_BETA = Uri.parse("https://contact-cc.line-beta.me/");

    private static final Uri CS_FORM_2_0_URL_REAL = Uri.parse("https://contact-cc.line.me/");

    private DeviceParameterInjectionUtils() {
    }

    /**
     * True when the URL fully matches either legacy pattern, or has the same scheme and authority
     * as a 2.0 form host.
     */
    public static boolean isCsFormUrl(String url) {
        return LEGACY_CONTACT_US_URL_PATTERN_BETA.matcher(url).matches() || LEGACY_CONTACT_US_URL_PATTERN_REAL.matcher(url).matches()
                || isCsForm20Url(url);
    }

    public static boolean isCsForm20Url(String url) {
        Uri urlUri = Uri.parse(url);
        // Exact string equality, so an authority with an explicit port or user info differs and is
        // not treated as a form URL; && binds tighter than ||, so each scheme/authority pair is
        // tested together.
        return CS_FORM_2_0_URL_REAL.getScheme().equals(urlUri.getScheme()) && CS_FORM_2_0_URL_REAL.getAuthority().equals(urlUri.getAuthority())
                || CS_FORM_2_0_URL_BETA.getScheme().equals(urlUri.getScheme()) && CS_FORM_2_0_URL_BETA.getAuthority().equals(urlUri.getAuthority());
    }

    public static void injectDeviceParameterToCsForm(WebView webView,
                                                     String lineCompressUserId,
                                                     String publicPhone,
                                                     String publicMail,
                                                     String userHash,
                                                     String deviceToken) {
        // A null WebView makes the call a no-op, before any config lookup.
        if (webView == null) {
            return;
        }

        // LINE ユーザ ID
        String lineUserId = LineNoticeConfig.getUserId();
        // Fallback chain for the record's first field: the given compressed ID, else the
        // configured user ID, else "unknown", so that field is never empty.
        if (TextUtils.isEmpty(lineUserId)) {
            lineUserId = "unknown";
        }
        if (TextUtils.isEmpty(lineCompressUserId)) {
            lineCompressUserId = lineUserId;
        }
        // The cached hash may also be empty; getDeviceStatusInfo then writes an empty field rather
        // than failing.
        if (TextUtils.isEmpty(userHash)) {
            userHash = LineNoticeConfig.getUserHashCache();
        }

        // The WebView's context is used for package, telephony and connectivity lookups; this can
        // throw if ANDROID_ID is empty and no token was passed.
        String deviceStatusInfo = getDeviceStatusInfo(webView.getContext(), lineCompressUserId, userHash, deviceToken);

        if (LineNoticeConfig.isDebug()) {
            Log.d(TAG, "Device Info: " + deviceStatusInfo);
        }

        String deviceStatusInfoBase64Encoded;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            final byte[] bytes = deviceStatusInfo.getBytes("UTF-8");
            // NO_WRAP keeps the output on one line, so it fits inside the single-quoted JavaScript
            // literal.
            deviceStatusInfoBase64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // デバイス情報を注入
        executeJavascript(webView, makeCsParameterValueInjectionJs("lineInfo", deviceStatusInfoBase64Encoded));

        // public 値 携帯電話番号を注入
        String phoneNumber = TextUtils.isEmpty(publicPhone) ? "" : publicPhone;
        // Null or empty input becomes "", which matters because makeCsParameterValueInjectionJs
        // calls replace on the value and would fail on null.
        if (LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Phone number: " + phoneNumber);
        }
        executeJavascript(webView, makeCsParameterValueInjectionJs("phone", phoneNumber));

        // public 値 メールアドレスを注入
        String mailAddress = TextUtils.isEmpty(publicMail) ? "" : publicMail;
        if (LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Mail address: " + mailAddress);
        }
        executeJavascript(webView, makeCsParameterValueInjectionJs("mail", mailAddress));
    }

    /**
     * The key is inserted without escaping, so callers pass fixed names; each call creates a new
     * input, so injecting twice leaves duplicate fields.
     */
    private static String makeCsParameterValueInjectionJs(String key, String value) {
        // JavaScript の文字列リテラルとして安全に埋め込むためエスケープする
        String escapedValue = value.replace("\\", "\\\\").replace("'", "\\'");
        // The "javascript:" prefix is what loadUrl needs; under evaluateJavascript it is parsed as
        // a harmless statement label.
        return "javascript:var i = document.createElement('input');"
                + "i.type='hidden';"
                + "i.name='" + key + "';"
                + "i.value='" + escapedValue + "';"
                + "var f = document.getElementsByName('inquiryForm')[0];"
                + "f.appendChild(i);";
    }

    /**
     * Get device status information as a tab-delimited string.
     */
    static String getDeviceStatusInfo(final Context context,
                                      final String lineCompressUserId,
                                      final String userHash,
                                      final String deviceToken) {
        // Each value below becomes one field of the record; none is null when appended.
        final String hashed = TextUtils.isEmpty(userHash) ? "" : userHash;
        final String osVer = android.os.Build.VERSION.RELEASE;
        final String model = android.os.Build.MODEL;
        // An empty token falls back to the hashed ANDROID_ID, which throws when that ID is empty.
        final String assignedDeviceUniqueId = TextUtils.isEmpty(deviceToken) ? getDeviceTokenNew(context) : deviceToken;
        String appVer = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, the version field is left as "".
            appVer = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 実行されない想定
        }
        final String carrier = getCarrierName(context);
        String carrierBase64Encoded;
        try {
            // Encoding the carrier keeps spaces, tabs or non-ASCII text in operator names from
            // breaking the tab-separated layout.
            final byte[] bytes = carrier.getBytes("UTF-8");
            carrierBase64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Wi-Fi wins when checked first; any other active type, such as Ethernet, or no network
        // gives UNKNOWN.
        final NetworkType network = isWifi(context) ? NetworkType.WIFI
                : (isMobileNetwork(context) ? NetworkType.CELLULAR : NetworkType.UNKNOWN);
        final String ipAddress = getIpAddress();
        // Nine fields in fixed order: user ID, OS, model, app version, device ID, hash, carrier,
        // network, IP; only the model has tabs stripped. An empty hash gives two adjacent tabs.
        return lineCompressUserId + '\t'
                + osVer + '\t'
                + model.replaceAll("\t", "") + '\t'
                + appVer + '\t'
                + assignedDeviceUniqueId + '\t'
                + hashed + '\t'
                + carrierBase64Encoded + '\t'
                + network.getTypeName() + '\t'
                + ipAddress;
    }

    /**
     * Returns MessageDigestUtils' MD5 of ANDROID_ID, so the raw ID is not sent; an empty ID throws
     * instead of returning a placeholder.
     */
    public static String getDeviceTokenNew(final Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isNotEmpty(deviceId)) {
            return MessageDigestUtils.getMD5Hash(deviceId);
        } else {
            throw new RuntimeException("device id is null...!!!");
        }
    }

    /**
     * Scans interfaces in enumeration order and returns the first address that is not wildcard,
     * loopback or link-local; this may be IPv4 or IPv6.
     */
    public static String getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface anInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> net = anInterface.getInetAddresses();
                while (net.hasMoreElements()) {
                    InetAddress address = net.nextElement();
                    if (!address.isAnyLocalAddress()
                            && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            if (LineNoticeConfig.isDebug()) {
                Log.w(TAG, e);
            }
        }
        // Reached when nothing qualifies or enumeration fails; getIpAddress replaces this null.
        return null;
    }

    // cellular
    public static final boolean isMobileNetwork(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                // WiMAX counts as cellular here and in isMaybeLineMobile.
                if (type == ConnectivityManager.TYPE_MOBILE
                        || type == ConnectivityManager.TYPE_WIMAX) {
                    return true;
                }
            }
        }
        return false;
    }

    // wifi
    public static boolean isWifi(Context context) {
        // Only the active network is examined; a connected but inactive Wi-Fi returns false.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();

            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Carrier
     */
    private static String getCarrierName(Context context) {
        String carrier = null;
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY yields a name; every other state leaves carrier null.
        switch (teleManager.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                // A fixed carrier label replaces the SIM operator name when the active mobile
                // connection's extra info identifies it.
                if (isMaybeLineMobile(context)) {
                    carrier = "LINE Mobile";
                } else {
                    carrier = teleManager.getSimOperatorName();
                }
                break;
        }
        // Null and empty names both become "UNKNOWN", so the Base64 step always gets text.
        if (TextUtils.isEmpty(carrier)) {
            carrier = "UNKNOWN";
        }
        return carrier;
    }

    // LINE Mobile接続時は、APN情報 line.me で判定
    private static boolean isMaybeLineMobile(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // No active network means not that carrier.
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        int type = info.getType();

        if (type != ConnectivityManager.TYPE_MOBILE &&
                type != ConnectivityManager.TYPE_WIMAX) {
            return false;
        }

        String extraInfo = info.getExtraInfo();
        // For mobile networks this is compared case-sensitively against one exact value; null
        // gives false.
        return "line.me".equals(extraInfo);
    }

    /**
     * IPアドレスを取得する。取得できない場合 "127.0.0.1"
     *
     * @return IPアドレス
     */
    private static String getIpAddress() {
        String ipAddress = getLocalIPAddress();
        // Falls back to the loopback string, so the record's last field is never empty.
        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = "127.0.0.1";
        }
        return ipAddress;
    }

    /**
     * getTypeName supplies the network field text; each constant's text equals its name.
     */
    enum NetworkType {

        CELLULAR("CELLULAR"),
        WIFI("WIFI"),
        UNKNOWN("UNKNOWN");

        private final String networkType;

        NetworkType(String networkType) {
            this.networkType = networkType;
        }

        String getTypeName() {
            return this.networkType;
        }
    }

    private static void executeJavascript(WebView webView, String javascript) {
        // On KitKat and later, evaluateJavascript runs the script with no result callback; older
        // versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascript, null);
        } else {
            webView.loadUrl(javascript);
        }
    }
}
