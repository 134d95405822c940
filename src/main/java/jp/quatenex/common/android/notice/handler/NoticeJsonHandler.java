/*
 * Wraps a NoticeJsonParser so that an error envelope, JSON failures and runtime failures all leave
 * handle as a NoticeException of a fitting type.
 */
package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * Reads a response body with a parser: an error envelope gives SERVER_ERROR, a body the parser can't read PARSE_ERROR.
 */
public class NoticeJsonHandler<T> {

    private final NoticeJsonParser<T> parser;

    public NoticeJsonHandler(NoticeJsonParser<T> parser) {
        this.parser = parser;
    }

    public T handle(String body) throws NoticeException {
        try {
            JSONObject json = new JSONObject(body);
            // An error key counts only when result is absent, so a body with both is parsed
            // normally.
            if (json.has("error") && !json.has("result")) {
                JSONObject error = json.optJSONObject("error");
                throw new NoticeException(NoticeException.Type.SERVER_ERROR,
                        error != null ? error.optString("message", error.toString()) : json.optString("error"));
            }
            return parser.parseToModel(body);
        } catch (JSONException e) {
            throw new NoticeException(NoticeException.Type.PARSE_ERROR, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            throw new NoticeException(NoticeException.Type.PARSE_ERROR, String.valueOf(e));
        }
    }
}
