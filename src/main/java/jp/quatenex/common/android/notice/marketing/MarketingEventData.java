/*
 * Turns one marketing event JSON object into this object's public fields via parseToModel, which
 * overwrites them in place and returns the same instance. Scalar keys use the lenient opt getters,
 * so absent keys leave zero, false or an empty string, while dpi and targets are assigned only
 * when their key holds an object or array. Each targets element passes through two private static
 * helpers that build a NotificationTarget, and every top-level key is also copied as text into
 * reserveMap.
 */
package jp.quatenex.common.android.notice.marketing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.util.ModeToString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingEventData extends
		NoticeJsonParser<MarketingEventData> {
	private static final String NOTIFICATION_JSON_KEY_TARGETS = "targets";
	private static final String NOTIFICATION_TARGET_JSON_KEY_TYPE      = "type";
    private static final String NOTIFICATION_TARGET_JSON_KEY_VALUE     = "value";
    private static final String NOTIFICATION_TARGET_JSON_KEY_CONDITION = "condition";

	public long id;
	public long revision;
	public String title;
	public long open;
	public long close;
	public String type;
	public String format;
	public boolean immediately;
	public boolean startupOnly;
	public boolean repeat;
	public String status;
	public Map<String, String> dpi;
	public String bgType;
	public long exposureTime;
	public String keywords;
	public String linkUrl;
	/**
	 * Null until a parse finds a "targets" array; reachable only through getTargets, which hands
	 * out this list itself rather than a copy.
	 */
	private List<NotificationTarget> targets;

	/**
	 * Every top-level key mapped to its value as text, so nested objects such as dpi or arrays
	 * such as targets are held here as their JSON strings.
	 */
	public Map<String, String> reserveMap;

	public MarketingEventData() {
	}

	public List<NotificationTarget> getTargets() {
		return this.targets;
	}

	@Override
	public MarketingEventData parseToModel(String json_string)
			throws JSONException {
		JSONObject json = new JSONObject(json_string);

		this.id = json.optLong("id");
		this.revision = json.optLong("revision");
		this.title = json.optString("title");
		this.open = json.optLong("open");
		this.close = json.optLong("close");
		this.type = json.optString("type");
		this.format = json.optString("format");
		this.immediately = json.optBoolean("immediately");
		this.startupOnly = json.optBoolean("startupOnly");
		this.repeat = json.optBoolean("repeat");
		this.status = json.optString("status");

		JSONObject dpi_json = json.optJSONObject("dpi");
		// When "dpi" is absent or not an object, the map is left as it was, which is null on a
		// fresh instance.
		if (dpi_json != null) {
			Iterator<String> keys = dpi_json.keys();
			this.dpi = new HashMap<String, String>(3);

			while (keys.hasNext()) {
				String key = keys.next();
				String value = dpi_json.optString(key);

				this.dpi.put(key, value);
			}
		}

		this.bgType = json.optString("bgType");
		this.exposureTime = json.optLong("exposureTime");
		this.keywords = json.optString("keywords");
		this.linkUrl = json.optString("linkUrl");

		JSONArray array = json.optJSONArray(NOTIFICATION_JSON_KEY_TARGETS);
		if (array != null) {
			this.targets = getTargets(array);
		}

		// every top-level field is also kept as a string
		Iterator<String> keys = json.keys();
		// A new map on each parse; the capacity of 8 is only a sizing hint, and the map grows for
		// payloads with more keys.
		this.reserveMap = new HashMap<String, String>(8);
		while (keys.hasNext()) {
			String key = keys.next();
			String value = json.optString(key);
			this.reserveMap.put(key, value);
		}

		return this;
	}

	@Override
	public JSONObject parseToJson(MarketingEventData m) throws JSONException {
		return null;
	}

	@Override
	public String toString() {
		return ModeToString.Mode2String(this);
	}

	private static List<NotificationTarget> getTargets(JSONArray targets_json)
			throws JSONException {
		List<NotificationTarget> targets = new ArrayList<NotificationTarget>();
		for (int i = 0; i < targets_json.length(); ++i) {
			// The cast throws ClassCastException if an element is not a JSON object, which aborts
			// the whole parse.
			JSONObject targetJson = (JSONObject) targets_json.get(i);
			NotificationTarget target = toNotificationTargetFromJson(targetJson.toString());
			targets.add(target);
		}

		return targets;
	}

	private static NotificationTarget toNotificationTargetFromJson(String json_string) throws JSONException {
        JSONObject json = new JSONObject(json_string);
        NotificationTarget target = new NotificationTarget();
        // getString throws JSONException when type, value or condition is missing, so every target
        // entry must carry all three keys.
        target.setType(json.getString(NOTIFICATION_TARGET_JSON_KEY_TYPE));
        target.setValue(json.getString(NOTIFICATION_TARGET_JSON_KEY_VALUE));
        target.setCondition(json.getString(NOTIFICATION_TARGET_JSON_KEY_CONDITION));
        return target;
    }

}
