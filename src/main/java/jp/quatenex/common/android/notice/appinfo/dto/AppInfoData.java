/*
 * Holds the app's version and store links parsed from the app info response, plus an optional
 * string map of extra settings. Only parsing is supported: Parser builds the object from JSON and
 * returns null for the reverse direction.
 */
package jp.quatenex.common.android.notice.appinfo.dto;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;

/**
 * The app's store data and extra settings: {"result":{version,versionCode,marketAppLink,...,"extras":{...}}}.
 */
public class AppInfoData {

    public String version;
    public long versionCode;
    public String marketAppLink;
    public String marketBrowserLink;
    public String marketShortUrl;
    /**
     * Null when the response has no extras object; otherwise it holds one entry per key.
     */
    private Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "AppInfoData[version=" + version + ", versionCode=" + versionCode + ", extras=" + extras + "]";
    }

    public static class Parser extends NoticeJsonParser<AppInfoData> {

        @Override
        public AppInfoData parseToModel(String body) throws JSONException {
            // A body without a result object throws JSONException, which ends the parse.
            JSONObject result = new JSONObject(body).getJSONObject("result");
            AppInfoData data = new AppInfoData();
            // version is the only required field; getString throws when it is missing.
            data.version = result.getString("version");
            // Becomes 0 when versionCode is absent or not a number.
            data.versionCode = result.optLong("versionCode");
            // The null default keeps an absent link null rather than empty.
            data.marketAppLink = result.optString("marketAppLink", null);
            data.marketBrowserLink = result.optString("marketBrowserLink", null);
            data.marketShortUrl = result.optString("marketShortUrl", null);
            JSONObject extras = result.optJSONObject("extras");
            if (extras != null) {
                data.extras = new HashMap<String, String>();
                for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
                    String key = keys.next();
                    // getString coerces non-string values, so an extra with the value 5 is stored
                    // as "5".
                    data.extras.put(key, extras.getString(key));
                }
            }
            return data;
        }

        @Override
        public JSONObject parseToJson(AppInfoData model) throws JSONException {
            // Returns null, because models are not written back to JSON.
            return null;
        }
    }
}
