/*
 * Reads the page size, body flag and new-mark term from the category's BoardInfo in BoardManager
 * and sends them as query values. The LG category filter runs on the parsed list in the
 * background. After a success, postExecute on the main thread saves the read time and clears the
 * new-document count. LineNotice.showBoard later passes that saved time to the board screen.
 */
package jp.quatenex.common.android.notice.board;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * One page of a board category from the given sequence on; reading it marks the board read.
 * With LG categories given, only documents of those categories (lgAtcAttr.noticeCategory) are kept.
 */
public class BoardDocumentListTask extends NoticeAsyncTask<DocumentList> {

    private final String category;
    private final long startNum;
    /**
     * Null means no filtering, while an empty list removes every document.
     */
    private final ArrayList<String> lgCategorys;

    public BoardDocumentListTask(String category, long startNum, boolean forced, ArrayList<String> lgCategorys,
            LineNoticeCallback<DocumentList> callback) {
        super(callback);
        this.category = category;
        this.startNum = startNum;
        this.lgCategorys = lgCategorys;
    }

    @Override
    protected NoticeApiResultPack<DocumentList> getApiResult() {
        BoardInfo boardInfo = BoardManager.getBoardInfo(category);
        LineNoticeGetter<DocumentList> getter = new LineNoticeGetter<DocumentList>();
        getter.setJsonHandler(new NoticeJsonHandler<DocumentList>(new DocumentList.Parser()));
        // Example: a startNum of 0 with a listSize of 20 sends nextSeq=0&size=20, followed by the
        // includeBody and newTerm values.
        NoticeApiResultPack<DocumentList> pack = getter.getData(ApiHelper.getBoardListUrl(category) + "?nextSeq=" + startNum
                + "&size=" + boardInfo.listSize + "&includeBody=" + boardInfo.includeBody + "&newTerm=" + boardInfo.newMarkTerm);
        if (pack.isSuccess() && lgCategorys != null) {
            // Removes through the iterator, because removing from the list inside a for-each loop
            // would throw ConcurrentModificationException.
            for (Iterator<DocumentContent> it = pack.data.getDocuments().iterator(); it.hasNext();) {
                DocumentContent.LgAtcAttr attr = it.next().getLgAtcAttr();
                // Documents without LG attributes are dropped whenever a filter is given.
                if (attr == null || !lgCategorys.contains(attr.noticeCategory)) {
                    it.remove();
                }
            }
        }
        return pack;
    }

    @Override
    protected void postExecute(NoticeCallbackResult<DocumentList> result) {
        // A failed fetch leaves the saved time and count untouched.
        if (result.isSuccess()) {
            // Keyed per category; LineNotice.showBoard reads this value back with 0 as its
            // default.
            NoticePreference.saveLong("board_request_timestamp_" + category, System.currentTimeMillis());
            // Clears the category's stored new-document count once the list has been read.
            NoticePreference.saveInt("new_document_count_" + category, 0);
        }
    }
}
