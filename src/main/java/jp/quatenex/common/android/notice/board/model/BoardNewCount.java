/*
 * Immutable count of new documents for a category, plus the time the count was taken. A count read
 * from the cache carries the stored time, and one parsed by Parser carries the time of parsing.
 */
package jp.quatenex.common.android.notice.board.model;

import org.json.JSONException;
import org.json.JSONObject;

import jp.quatenex.common.android.notice.handler.NoticeJsonParser;

/**
 * How many documents of a board category are new since the board was last read.
 */
public class BoardNewCount {

    private String category;
    private int newCount;
    private long timestamp;

    public BoardNewCount(String category, int newCount, long timestamp) {
        this.category = category;
        this.newCount = newCount;
        this.timestamp = timestamp;
    }

    public String getCategory() {
        return category;
    }

    public int getNewCount() {
        return newCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "BoardNewCount[" + category + " newCount=" + newCount + "]";
    }

    /** {"result":{"newCount":n}} */
    public static class Parser extends NoticeJsonParser<BoardNewCount> {

        private final String category;

        public Parser(String category) {
            this.category = category;
        }

        @Override
        public BoardNewCount parseToModel(String body) throws JSONException {
            // The category comes from the parser, not the body. getJSONObject and getInt throw
            // JSONException when result or newCount is missing.
            return new BoardNewCount(category, new JSONObject(body).getJSONObject("result").getInt("newCount"),
                    System.currentTimeMillis());
        }

        @Override
        public JSONObject parseToJson(BoardNewCount model) throws JSONException {
            // Only newCount is written, so the category and timestamp do not survive a round trip.
            return new JSONObject().put("newCount", model.newCount);
        }
    }
}
