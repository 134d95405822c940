/*
 * Models the server's notification list and, through the nested Parser, builds it from the
 * response body. The parser reads the result object, turns each notifications element into a
 * NotificationData and sets count from the parsed size. The copy constructor keeps the header
 * values of an existing list but swaps in other notices, so a filtered list can be passed on with
 * a matching count.
 */
package jp.quatenex.common.android.notice.notification.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;

/**
 * The notification list: {"result":{"lastRv","count","timestamp","whiteList","notifications":[...]}}.
 */
public class NotificationList {

    private long lastRv;
    private int count;
    private long timestamp;
    private boolean whiteList;
    private List<NotificationData> notifications = new ArrayList<NotificationData>();

    public NotificationList() {
    }

    /** a copy holding other notices */
    public NotificationList(NotificationList from, List<NotificationData> notifications) {
        this.lastRv = from.lastRv;
        this.timestamp = from.timestamp;
        this.whiteList = from.whiteList;
        // The given list is stored, not copied, so later changes to it show here.
        this.notifications = notifications;
        // count comes from the new list, not from the source: a list of 5 filtered down to 2
        // reports 2.
        this.count = notifications.size();
    }

    public long getLastRv() {
        return lastRv;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isWhiteList() {
        return whiteList;
    }

    public List<NotificationData> getNotifications() {
        return notifications;
    }

    public static class Parser extends NoticeJsonParser<NotificationList> {

        @Override
        public NotificationList parseToModel(String body) throws JSONException {
            // getJSONObject and getJSONArray throw JSONException when result or notifications is
            // missing; lastRv is required too, while timestamp and whiteList fall back to 0 and
            // false.
            JSONObject result = new JSONObject(body).getJSONObject("result");
            NotificationList list = new NotificationList();
            list.lastRv = result.getLong("lastRv");
            list.timestamp = result.optLong("timestamp");
            list.whiteList = result.optBoolean("whiteList");
            JSONArray array = result.getJSONArray("notifications");
            for (int i = 0; i < array.length(); i++) {
                // One bad element throws and discards the notices parsed so far.
                list.notifications.add(NotificationData.fromJson(array.getJSONObject(i)));
            }
            // count mirrors the notices actually parsed, not any count the server sent.
            list.count = list.notifications.size();
            return list;
        }

        @Override
        public JSONObject parseToJson(NotificationList model) throws JSONException {
            return null;
        }
    }
}
