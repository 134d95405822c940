/*
 * Parses a notification list response whose fields sit under a required "result" object, filling
 * the paging fields and building one MarketingEventData for each non-empty entry of the
 * "notifications" array.
 */
package jp.quatenex.common.android.notice.marketing;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.util.ModeToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingEventListData extends NoticeJsonParser<MarketingEventListData> {
	public long lastRv;
	public int count;
	public long timestamp;

	public ArrayList<MarketingEventData> notifications;

	public MarketingEventListData() {
	}

	@Override
	public MarketingEventListData parseToModel(String json_string) throws JSONException {
		JSONObject json = new JSONObject(json_string);
		// getJSONObject throws JSONException if "result" is missing or not an object, unlike the
		// lenient opt reads below.
		JSONObject result = json.getJSONObject("result");

		this.lastRv = result.optLong("lastRv");
		this.count = result.optInt("count");
		this.timestamp = result.optLong("timestamp");

		JSONArray array = result.optJSONArray("notifications");
		if (array != null) {
			this.notifications = new ArrayList<MarketingEventData>(4);
			for (int i = 0; i < array.length(); ++i) {
				// optString renders an object element as its JSON text, which the nested parser
				// re-reads; items that StringUtils.isNotEmpty rejects are skipped, so the list can
				// be shorter than count.
				String item = array.optString(i);
				if (StringUtils.isNotEmpty(item)) {
					this.notifications.add(new MarketingEventData().parseToModel(item));
				}
			}
		}

		return this;
	}

	@Override
	public JSONObject parseToJson(MarketingEventListData m) throws JSONException {
		return null;
	}

	@Override
	public String toString() {
		return ModeToString.Mode2String(this);
	}
}
