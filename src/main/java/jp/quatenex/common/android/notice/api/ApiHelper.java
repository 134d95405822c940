/*
 * Builds each notice server URL from the configured phase and app id, and computes the user hash
 * sent as a request parameter. The API and web hosts share the suffix from phaseSuffix, while the
 * help pages choose their own host. The user hash is cached in LineNoticeConfig, so the digest or
 * device token lookup runs once per user id rather than on every request.
 */
package jp.quatenex.common.android.notice.api;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.EscapeUtils;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.util.DeviceParameterInjectionUtils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

/**
 * The notice server's addresses per phase, and the user hash sent with each call.
 */
public final class ApiHelper {

    private ApiHelper() {
    }

    /**
     * REAL and any phase not listed give an empty suffix; for example, BETA turns the API host
     * name into notice-api-beta.
     */
    private static String phaseSuffix() {
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        if (phase == LineNoticePhase.ALPHA) {
            return "-alpha";
        } else if (phase == LineNoticePhase.BETA) {
            return "-beta";
        } else if (phase == LineNoticePhase.SANDBOX) {
            return "-sandbox";
        }
        return "";
    }

    public static String getHost() {
        return "https://notice-api" + phaseSuffix() + ".example";
    }

    /**
     * Private, because only the board web and terms URLs use it.
     */
    private static String getWebHost() {
        return "https://notice-web" + phaseSuffix() + ".example";
    }

    private static String appPath() {
        // A null app id appears as the text "null" in the path, as string concatenation does.
        return "/v1/" + LineNoticeConfig.getAppId() + "/android";
    }

    public static String getNotificationUrl() {
        return getHost() + appPath() + "/notification";
    }

    public static String getBoardListUrl(String category) {
        return getHost() + appPath() + "/" + category + "/documents";
    }

    public static String getBoardNewCountUrl(String category) {
        return getHost() + appPath() + "/" + category + "/newcount";
    }

    public static String getBoardContentUrl(String category, String documentId) {
        // The document id is encoded so that characters such as '/' cannot split the path.
        return getHost() + appPath() + "/" + category + "/document/" + EscapeUtils.encodeUrl(documentId);
    }

    public static String getAppInfoUrl() {
        return getHost() + appPath() + "/appinfo";
    }

    public static String getSendLogUrl(String subCategory, String id) {
        return getHost() + appPath() + "/log/" + subCategory + "/" + EscapeUtils.encodeUrl(id);
    }

    public static String getBoardWebUrl(String category) {
        return getWebHost() + "/" + LineNoticeConfig.getAppId() + "/android/" + category;
    }

    public static String getBoardWebTermsUrl(String documentId) {
        // A null document id ends the URL at the bare terms path.
        return getWebHost() + "/" + LineNoticeConfig.getAppId() + "/android/terms/"
                + (documentId == null ? "" : EscapeUtils.encodeUrl(documentId));
    }

    public static String getBoardWebHelpUrl(boolean pcView) {
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        // REAL and SANDBOX each get their own host; ALPHA, BETA and any other phase share the beta
        // support host.
        String host = phase == LineNoticePhase.REAL ? "https://support.example"
                : phase == LineNoticePhase.SANDBOX ? "https://support-sandbox.example" : "https://support-beta.example";
        // pcView picks the /pc/help page over /help.
        return host + "/" + LineNoticeConfig.getAppId() + (pcView ? "/pc/help" : "/help");
    }

    /** MD5 of the user id, or of the device token while no user id is set; kept until the user changes */
    public static String makeUserHash() {
        String hash = LineNoticeConfig.getUserHashCache();
        // An empty cached string counts as missing, so an empty hash is computed again on the next
        // call.
        if (StringUtils.isEmpty(hash)) {
            String userId = LineNoticeConfig.getUserId();
            try {
                // Uses the device token only while no user id is set. Setting a user id later
                // clears the cache through setUserId, so the hash switches to the id's digest.
                hash = StringUtils.isNotEmpty(userId) ? MessageDigestUtils.getMD5Hash(userId)
                        : DeviceParameterInjectionUtils.getDeviceTokenNew(LineNoticeConfig.getContext());
            } catch (RuntimeException e) { // no device id yet
                // Nothing is cached on this path, so the next call tries again.
                return "";
            }
            LineNoticeConfig.setUserHashCache(hash);
        }
        return hash;
    }
}
