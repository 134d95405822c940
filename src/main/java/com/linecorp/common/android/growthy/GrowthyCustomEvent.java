/*
 * Carries a game-defined event id and its properties to the online manager, which queues the JSON
 * with a timestamp until a flush.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyCustomEvent extends GrowthyEvent {
    private final String mEventId;
    private final JSONObject mProps;

    GrowthyCustomEvent(String eventId, JSONObject props) {
        mEventId = eventId;
        mProps = props;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", mEventId);
        json.put("props", mProps);
        json.put("ts", timestamp);
        return json;
    }
}
