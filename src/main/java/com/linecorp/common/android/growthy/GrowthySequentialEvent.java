/*
 * Carries a page id, a first-run flag and optional properties; the online manager queues the
 * event's JSON until a flush.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthySequentialEvent extends GrowthyEvent {
    private final String mPageId;
    // 1 when the app is not on its first run, 0 on the first run
    private final int mFirst;
    private final JSONObject mProps;

    GrowthySequentialEvent(String pageId, int first, JSONObject props) {
        mPageId = pageId;
        mFirst = first;
        mProps = props;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pageId", mPageId);
        json.put("first", mFirst);
        // When props is null, its key is left out; first and ts are always present.
        if (mProps != null) {
            json.put("props", mProps);
        }
        json.put("ts", timestamp);
        return json;
    }
}
