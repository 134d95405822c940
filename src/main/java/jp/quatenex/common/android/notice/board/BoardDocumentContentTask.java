/*
 * Fetches a single board document in the background. Its URL is built from the category and the
 * URL-encoded document id, and DocumentList.ContentParser parses the body. There is no
 * preApiExecute check and no postExecute step, so reading one document leaves the board's saved
 * read time and new-document count unchanged.
 */
package jp.quatenex.common.android.notice.board;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;

/**
 * One document of a board category.
 */
public class BoardDocumentContentTask extends NoticeAsyncTask<DocumentContent> {

    private final String category;
    private final String documentId;

    public BoardDocumentContentTask(String category, String documentId, LineNoticeCallback<DocumentContent> callback) {
        super(callback);
        this.category = category;
        this.documentId = documentId;
    }

    @Override
    protected NoticeApiResultPack<DocumentContent> getApiResult() {
        LineNoticeGetter<DocumentContent> getter = new LineNoticeGetter<DocumentContent>();
        // The content parser is nested in DocumentList, next to the list parser.
        getter.setJsonHandler(new NoticeJsonHandler<DocumentContent>(new DocumentList.ContentParser()));
        return getter.getData(ApiHelper.getBoardContentUrl(category, documentId));
    }
}
