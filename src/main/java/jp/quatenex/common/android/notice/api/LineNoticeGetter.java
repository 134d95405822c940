/*
 * Performs one blocking GET with the library's User-Agent and common query parameters, then parses
 * the UTF-8 body through the set JSON handler into a NoticeApiResultPack. Failures are reported in
 * pack.error instead of being thrown. Transport errors, non-200 statuses, parse errors and other
 * exceptions each map to a NoticeException type. Callers in this library run it inside a
 * NoticeAsyncTask's doInBackground. setJsonHandler has to be called before getData.
 */
package jp.quatenex.common.android.notice.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.LineNoticeConsts;
import jp.quatenex.common.android.notice.commons.CustomSimpleHttpClient;
import jp.quatenex.common.android.notice.commons.NameValuePair;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.util.DeviceUtil;

/**
 * GETs a notice API URL with the common parameters and hands the body to the JSON handler.
 */
public class LineNoticeGetter<T> {

    /**
     * Without a handler the parse step throws NullPointerException, which getData reports as an
     * UNKNOWN error.
     */
    private NoticeJsonHandler<T> jsonHandler;

    public void setJsonHandler(NoticeJsonHandler<T> jsonHandler) {
        this.jsonHandler = jsonHandler;
    }

    public NoticeApiResultPack<T> getData(String url) {
        NoticeApiResultPack<T> pack = new NoticeApiResultPack<T>();
        // A new client is created for each call and closed in the finally block.
        CustomSimpleHttpClient client = new CustomSimpleHttpClient(
                "LineNotice/" + LineNoticeConsts.SDK_VERSION + " (Android " + DeviceUtil.getPlatformVer() + ")");
        try {
            try {
                pack.body = read(client.get(url, commonParams()));
                pack.status = client.getStatusCode();
            } catch (IOException e) {
                pack.status = client.getStatusCode();
                // A positive status is reported as SERVER_ERROR with its code (e.g. 503 gives
                // "HTTP 503"); any other status is reported as NETWORK_ERROR with the exception
                // text.
                pack.error = pack.status > 0
                        ? new NoticeException(NoticeException.Type.SERVER_ERROR, "HTTP " + pack.status)
                        : new NoticeException(NoticeException.Type.NETWORK_ERROR, String.valueOf(e));
                // Returns before parsing; the finally block still closes the client.
                return pack;
            }
            // Any status other than exactly 200, such as 204, counts as a failure even though a
            // body was read; that body stays in pack.body.
            if (pack.status != 200) {
                pack.error = new NoticeException(NoticeException.Type.SERVER_ERROR, "HTTP " + pack.status);
                return pack;
            }
            // A NoticeException from parsing keeps its own type, while any other exception becomes
            // UNKNOWN.
            pack.data = jsonHandler.handle(pack.body);
        } catch (NoticeException e) {
            pack.error = e;
        } catch (Exception e) {
            pack.error = new NoticeException(NoticeException.Type.UNKNOWN, String.valueOf(e));
        } finally {
            try {
                // A close failure is only logged, so it never replaces the result.
                client.close();
            } catch (IOException e) {
                LineNoticeConsts.LOG.debug(e);
            }
        }
        return pack;
    }

    /**
     * Built fresh for each request, so it reflects the current language, user and extras; a value
     * is null when its setting was never set.
     */
    private static List<NameValuePair> commonParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("lang", LineNoticeConfig.getLanguage()));
        params.add(new NameValuePair("country", LineNoticeConfig.getCountry()));
        params.add(new NameValuePair("platformVer", DeviceUtil.getPlatformVer()));
        params.add(new NameValuePair("appVer", DeviceUtil.getAppVer()));
        params.add(new NameValuePair("device", DeviceUtil.getDevice()));
        params.add(new NameValuePair("userId", LineNoticeConfig.getUserId()));
        params.add(new NameValuePair("userHash", ApiHelper.makeUserHash()));
        params.add(new NameValuePair("marketCode", LineNoticeConfig.getMarketCode()));
        // Extras are added after the fixed parameters, so an extra named like a fixed one, such as
        // lang, becomes a second pair rather than a replacement.
        Map<String, String> extras = LineNoticeConfig.getExtras();
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                params.add(new NameValuePair(extra.getKey(), extra.getValue()));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // Decodes as UTF-8 whatever charset the response declares.
        return new String(out.toByteArray(), "UTF-8");
    }
}
