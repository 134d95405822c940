/*
 * Holds one board document as a plain bean, with a nested LgAtcAttr that carries seven named
 * attribute strings plus a map of any other string keys. LgAtcAttr.generateLgAtcAttr reads those
 * attributes from a JSONObject and getJSON writes them back, so extra keys survive a read-write
 * round trip when their values are non-empty. Builder returns instances filled with fixed sample
 * values.
 */
package jp.quatenex.common.android.notice.board.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentContent {

	private String id;

	private long revision;

	private long registered;

	private String fmtRegistered;

	private long updated;

	private boolean newBadge;

	private String title;

	private String body;

	private long open;

	private long close;

	private LgAtcAttr lgAtcAttr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public long getRegistered() {
		return registered;
	}

	public void setRegistered(long registered) {
		this.registered = registered;
	}

	public String getFmtRegistered() {
		return fmtRegistered;
	}

	public void setFmtRegistered(String fmtRegistered) {
		this.fmtRegistered = fmtRegistered;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public boolean isNewBadge() {
		return newBadge;
	}

	public void setNewBadge(boolean newBadge) {
		this.newBadge = newBadge;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getOpen() {
		return open;
	}

	public void setOpen(long open) {
		this.open = open;
	}

	public long getClose() {
		return close;
	}

	public void setClose(long close) {
		this.close = close;
	}

	public LgAtcAttr getLgAtcAttr() {
		return lgAtcAttr;
	}

	public void setLgAtcAttr(LgAtcAttr lgAtcAttr) {
		this.lgAtcAttr = lgAtcAttr;
	}

	@Override
	public String toString() {
		return "DocumentContent [id=" + id + ", revision=" + revision
				+ ", registered=" + registered + ", fmtRegistered="
				+ fmtRegistered + ", updated=" + updated + ", newBadge="
				+ newBadge + ", title=" + title + ", body=" + body + "]lgAtcAttr:" + lgAtcAttr;
	}

	/**
	 * All attribute fields are public and start as null; reserveMap stays null until
	 * generateLgAtcAttr meets a key outside the seven named ones.
	 */
	static final public class LgAtcAttr {

		public String noticeCategory;
		public String listDisplayType;
		public String bannerImageUrl1;
		public String bannerImageUrl2;
		public String subText;
		public String linkType;
		public String landingUrl;
		public HashMap<String, String> reserveMap;

		// keys handled as named fields; any other JSON key goes to reserveMap
		private HashMap<String, Object> basicFileds = new HashMap<String, Object>(
				7);

		/**
		 * Lookups use only the keys of basicFileds; the stored value is just this instance. These
		 * keys must match the JSON names read and written below, or a named key would also be
		 * copied into reserveMap.
		 */
		public LgAtcAttr() {
			basicFileds.put("noticeCategory", this);
			basicFileds.put("listDisplayType", this);
			basicFileds.put("bannerImageUrl1", this);
			basicFileds.put("bannerImageUrl2", this);
			basicFileds.put("subText", this);
			basicFileds.put("linkType", this);
			basicFileds.put("landingUrl", this);
		}

		/**
		 * Returns null for null input. optString yields an empty string for a missing key, so the
		 * named fields of a parsed instance are never null.
		 */
		static final public LgAtcAttr generateLgAtcAttr(JSONObject jsonObject) {
			LgAtcAttr result = null;
			if (jsonObject != null) {
				result = new LgAtcAttr();
				result.noticeCategory = jsonObject.optString("noticeCategory");
				result.listDisplayType = jsonObject
						.optString("listDisplayType");
				result.bannerImageUrl1 = jsonObject
						.optString("bannerImageUrl1");
				result.bannerImageUrl2 = jsonObject
						.optString("bannerImageUrl2");
				result.subText = jsonObject.optString("subText");
				result.linkType = jsonObject.optString("linkType");
				result.landingUrl = jsonObject.optString("landingUrl");

				// Second pass over every key: named keys are skipped through basicFileds, and so
				// are empty keys.
				Iterator<String> iterator = jsonObject.keys();

				while (iterator.hasNext()) {
					String key = iterator.next();
					if (StringUtils.isNotEmpty(key)
							&& !result.basicFileds.containsKey(key)) {
						// The map is created at the first extra key even when its value is empty,
						// so reserveMap can be non-null yet empty; for example, {"x":""} gives an
						// empty map.
						if (result.reserveMap == null) {
							result.reserveMap = new HashMap<String, String>(3);
						}
						// optString turns non-string values into text, so {"rank":3} stores "3".
						String value = jsonObject.optString(key);
						if (StringUtils.isNotEmpty(value)) {
							result.reserveMap.put(key, value);
						}

					}
				}
			}
			return result;
		}

		/**
		 * lgAtcAttr must not be null. put with a null value stores no mapping, so null named
		 * fields are simply absent from the output.
		 */
		static final public JSONObject getJSON(LgAtcAttr lgAtcAttr) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("noticeCategory", lgAtcAttr.noticeCategory);
				jsonObject.put("listDisplayType", lgAtcAttr.listDisplayType);
				jsonObject.put("bannerImageUrl1", lgAtcAttr.bannerImageUrl1);
				jsonObject.put("bannerImageUrl2", lgAtcAttr.bannerImageUrl2);
				jsonObject.put("subText", lgAtcAttr.subText);
				jsonObject.put("linkType", lgAtcAttr.linkType);
				jsonObject.put("landingUrl", lgAtcAttr.landingUrl);
				// Extra entries are written after the named fields; a pair with an empty key or an
				// empty value is left out.
				if (lgAtcAttr.reserveMap != null) {
					Iterator<String> iterator = lgAtcAttr.reserveMap.keySet()
							.iterator();

					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = lgAtcAttr.reserveMap.get(key);
						if (StringUtils.isNotEmpty(key)
								&& StringUtils.isNotEmpty(value)) {
							jsonObject.put(key, value);
						}
					}

				}
			} catch (JSONException e) {
				// A JSONException is only logged, and the object built up to that point is still
				// returned.
				Log.e("error", "getJSON:" + e);
			}
			if (LineNoticeConfig.isDebug()) {
				Log.d("lan", "LgAtcAttr getJSON:" + jsonObject.toString());
			}
			return jsonObject;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append("{");
			result.append("noticeCategory :");
			result.append(this.noticeCategory);

			result.append("listDisplayType :");
			result.append(this.listDisplayType);

			result.append("bannerImageUrl1 :");
			result.append(this.bannerImageUrl1);

			result.append("bannerImageUrl2 :");
			result.append(this.bannerImageUrl2);

			result.append("subText :");
			result.append(this.subText);

			result.append("linkType :");
			result.append(this.linkType);

			result.append("landingUrl :");
			result.append(this.landingUrl);

			result.append("reserveMap :");
			result.append("{");
			if (this.reserveMap != null) {
				Iterator<String> iterator = reserveMap.keySet().iterator();

				// Keys are copied into a list so they can be sorted, because a HashMap has no
				// fixed iteration order.
				ArrayList<String> toBeStored = new ArrayList<String>();
				while (iterator.hasNext()) {
					toBeStored.add(iterator.next());
				}
				// order keys by hash code
				Collections.sort(toBeStored, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						// A three-way comparison instead of subtracting hash codes, which could
						// overflow. Keys with equal hash codes compare as 0 and keep their
						// relative order, since Collections.sort is stable.
						return s1.hashCode() > s2.hashCode() ? 1 : (s1.hashCode() < s2.hashCode() ? -1 : 0);
					}

				});

				// Each pair is appended as key:value with nothing between pairs, and a null value
				// prints as null.
				for (String key : toBeStored) {
					String value = reserveMap.get(key);
					result.append(key);
					result.append(":");
					result.append(value);
				}

			}
			result.append("}");
			result.append("}");
			return result.toString();
		}

	}

	/**
	 * Each call returns a new instance with fixed sample values. build leaves lgAtcAttr null,
	 * buildAttri adds attributes without reserveMap, and buildAttriReserve also adds three extra
	 * entries.
	 */
	static final public class Builder {

		static public DocumentContent build() {
			DocumentContent result = new DocumentContent();
			result.id = "123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open = 500;
			result.close = 600;
			return result;
		}

		static public DocumentContent buildAttri() {
			DocumentContent result = new DocumentContent();
			result.id = "123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open = 500;
			result.close = 600;

			// Made through the constructor, so basicFileds holds the seven named keys, as it does
			// for parsed instances.
			result.lgAtcAttr = new DocumentContent.LgAtcAttr();
			result.lgAtcAttr.noticeCategory = "600";
			result.lgAtcAttr.listDisplayType = "700";
			result.lgAtcAttr.bannerImageUrl1 = "800";
			result.lgAtcAttr.bannerImageUrl2 = "900";
			result.lgAtcAttr.subText = "600";
			result.lgAtcAttr.linkType = "700";
			result.lgAtcAttr.landingUrl = "800";

			return result;
		}

		static public DocumentContent buildAttriReserve() {
			DocumentContent result = new DocumentContent();
			result.id = "123456";
			result.revision = 100;
			result.registered = 200;
			result.fmtRegistered = "300";
			result.updated = 400;
			result.newBadge = true;
			result.title = "document title";
			result.body = "document body";
			result.open = 500;
			result.close = 600;

			result.lgAtcAttr = new DocumentContent.LgAtcAttr();
			result.lgAtcAttr.noticeCategory = "600";
			result.lgAtcAttr.listDisplayType = "700";
			result.lgAtcAttr.bannerImageUrl1 = "800";
			result.lgAtcAttr.bannerImageUrl2 = "900";
			result.lgAtcAttr.subText = "600";
			result.lgAtcAttr.linkType = "700";
			result.lgAtcAttr.landingUrl = "800";

			// Assigned directly, bypassing generateLgAtcAttr, so these entries are not filtered
			// for empty keys or values here; getJSON still drops empty ones.
			result.lgAtcAttr.reserveMap = new HashMap<String, String>();
			result.lgAtcAttr.reserveMap.put("reserve1", "r100");
			result.lgAtcAttr.reserveMap.put("reserve2", "r200");
			result.lgAtcAttr.reserveMap.put("reserve3", "r300");
			return result;
		}

	}

}
