/*
 * Gets a board category's new-document count on a NoticeAsyncTask, and offers the same lookup as a
 * static method that NotificationManager calls directly. The count and the time it was taken are
 * stored in NoticePreference under keys ending in the category. They are served from there while
 * fresh. Otherwise the server is asked, sending the board's stored request timestamp, and a
 * successful answer refreshes both keys.
 */
package jp.quatenex.common.android.notice.board;

import java.util.ArrayList;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * How many documents of a board category are newer than the last reading of the board; the count is kept for
 * LineNoticeConfig.getBoardNewCountCacheInterval() seconds.
 */
public class BoardNewDocumentCountTask extends NoticeAsyncTask<BoardNewCount> {

    private final String category;

    public BoardNewDocumentCountTask(String category, ArrayList<String> lgCategorys,
            LineNoticeCallback<BoardNewCount> callback) {
        super(callback);
        this.category = category;
    }

    @Override
    protected NoticeApiResultPack<BoardNewCount> getApiResult() {
        return load(category);
    }

    /** the new count of a category, from the cache while it is fresh, else from the server */
    public static NoticeApiResultPack<BoardNewCount> load(String category) {
        long now = System.currentTimeMillis();
        long countedAt = NoticePreference.getLong("new_document_count_time_" + category, 0);
        // With an interval of 60 seconds and a count taken 30000 ms ago, 30000 < 60000, so the
        // stored count comes back. A countedAt of 0 means no count was ever taken, so a request is
        // made.
        if (countedAt > 0 && now - countedAt < LineNoticeConfig.getBoardNewCountCacheInterval() * 1000L) {
            NoticeApiResultPack<BoardNewCount> pack = new NoticeApiResultPack<BoardNewCount>();
            pack.data = new BoardNewCount(category, NoticePreference.getInt("new_document_count_" + category, 0), countedAt);
            return pack;
        }
        LineNoticeGetter<BoardNewCount> getter = new LineNoticeGetter<BoardNewCount>();
        getter.setJsonHandler(new NoticeJsonHandler<BoardNewCount>(new BoardNewCount.Parser(category)));
        NoticeApiResultPack<BoardNewCount> pack = getter.getData(ApiHelper.getBoardNewCountUrl(category) + "?timestamp="
                + NoticePreference.getLong("board_request_timestamp_" + category, 0));
        if (pack.isSuccess()) {
            NoticePreference.saveInt("new_document_count_" + category, pack.data.getNewCount());
            // The stored time is taken before the request, and a failed request leaves the old
            // count and time in place.
            NoticePreference.saveLong("new_document_count_time_" + category, now);
        }
        return pack;
    }
}
