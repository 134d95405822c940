/*
 * Models one notice as parsed from a JSON object by fromJson, which NotificationList.Parser calls
 * for each element of its notifications array. Fields are set only there and read through getters,
 * and getTargets hands out the live list. Equality and hash code rest on the id alone, so two
 * revisions of the same notice count as equal in sets and lists.
 */
package jp.quatenex.common.android.notice.notification.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One notice of the notification list.
 */
public class NotificationData {

    private long id;
    private long revision;
    private String title;
    private String body;
    private long open;
    private long close;
    private NotificationType type;
    private int format;
    private boolean immediately;
    private boolean startupOnly;
    private boolean repeat;
    private String status;
    private String contentUrl;
    private String linkUrl;
    private String marketAppLink;
    /**
     * Starts empty, so a notice without targets has an empty list, which NotificationUtil.isTarget
     * treats as matching every device.
     */
    private List<NotificationTarget> targets = new ArrayList<NotificationTarget>();

    /** reads one notice; id, type, open and close are required */
    public static NotificationData fromJson(JSONObject json) throws JSONException {
        NotificationData data = new NotificationData();
        data.id = json.getLong("id");
        // optLong gives 0 when revision is missing; the optString calls give an empty string for
        // missing keys.
        data.revision = json.optLong("revision");
        data.title = json.optString("title");
        data.body = json.optString("body");
        // getLong throws JSONException when open or close is missing, which aborts the whole list
        // parse.
        data.open = json.getLong("open");
        data.close = json.getLong("close");
        // A type name the enum doesn't know becomes undefined instead of failing.
        data.type = NotificationType.fromName(json.getString("type"));
        // format is 1 when the key is absent.
        data.format = json.optInt("format", 1);
        data.immediately = json.optBoolean("immediately");
        data.startupOnly = json.optBoolean("startupOnly");
        data.repeat = json.optBoolean("repeat");
        data.status = json.optString("status");
        data.contentUrl = json.optString("contentUrl");
        data.linkUrl = json.optString("linkUrl");
        data.marketAppLink = json.optString("marketAppLink");
        JSONArray targets = json.optJSONArray("targets");
        // The null check lets a notice without a targets array pass with no targets; each target
        // needs type, value and condition, or getString throws.
        for (int i = 0; targets != null && i < targets.length(); i++) {
            JSONObject t = targets.getJSONObject(i);
            NotificationTarget target = new NotificationTarget();
            target.setType(t.getString("type"));
            target.setValue(t.getString("value"));
            target.setCondition(t.getString("condition"));
            data.targets.add(target);
        }
        return data;
    }

    public long getId() {
        return id;
    }

    public long getRevision() {
        return revision;
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getFormat() {
        return format;
    }

    public long getOpen() {
        return open;
    }

    public long getClose() {
        return close;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public boolean isStartupOnly() {
        return startupOnly;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public String getStatus() {
        return status;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMarketAppLink() {
        return marketAppLink;
    }

    public List<NotificationTarget> getTargets() {
        return targets;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared; revision, title and the other fields are ignored.
        return o instanceof NotificationData && ((NotificationData) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: for id 5 the high half is
        // 0, so the result is 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "NotificationData[id=" + id + ", type=" + type + ", title=" + title + "]";
    }
}
