package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a response body into a model and back.
 */
public abstract class NoticeJsonParser<T> {

    public abstract T parseToModel(String json) throws JSONException;

    public abstract JSONObject parseToJson(T model) throws JSONException;
}
