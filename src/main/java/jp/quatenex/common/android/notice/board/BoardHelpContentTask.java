/*
 * Fetches one help document from the notice API and hands the raw response text to the listener.
 * getApiResult builds the URL from the API host, app ID, the fixed "help" category and the
 * document ID, and parses it through HelpContentParser. On success, postExecute records the
 * request time and zeroes the new-document count, both stored under preference keys suffixed with
 * that category.
 */
package jp.quatenex.common.android.notice.board;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.util.NoticePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardHelpContentTask extends NoticeAsyncTask<String> {

	/**
	 * Placeholders are filled in order with app ID, category and document ID. For example, app
	 * "a1" and document "d9" give /v1/a1/android/help/document/d9.
	 */
	public static final String BOARD_HELP_CONTENT_URL = "/v1/%s/android/%s/document/%s";

	private String category = "help";
	private String documentId;

	public BoardHelpContentTask(String documentId,
			LineNoticeCallback<String> listener) {
		super(listener);
		this.documentId = documentId;
	}

	@Override
	protected NoticeApiResultPack<String> getApiResult() {
		LineNoticeGetter<String> getter = new LineNoticeGetter<String>();
		getter.setJsonHandler(new NoticeJsonHandler<String>(
				new HelpContentParser()));
		return getter.getData(ApiHelper.getHost()
				+ String.format(BOARD_HELP_CONTENT_URL,
						LineNoticeConfig.getAppId(), this.category,
						this.documentId));

	}

	@Override
	protected void postExecute(NoticeCallbackResult<String> result) {

		// Both preference keys end with the category, so only the help entries,
		// board_request_timestamp_help and new_document_count_help, are touched; nothing is
		// written on failure.
		if (result.isSuccess()) {

			// update request_timestamp
			NoticePreference.saveLong("board_request_timestamp_"
					+ this.category, System.currentTimeMillis());

			// reset new document count
			NoticePreference.saveInt("new_document_count_"
					+ this.category, 0);
		}

	}

	public static void getBoardHelpContent(String documentId,
			LineNoticeCallback<String> listener) {

		new BoardHelpContentTask(documentId, listener).executeParallel();
	}

	/**
	 * Used through NoticeJsonHandler in getApiResult; the model type is the plain response string.
	 */
	public final class HelpContentParser extends NoticeJsonParser<String> {

		@Override
		public JSONObject parseToJson(String responseData) throws JSONException {
			return new JSONObject(responseData);
		}

		@Override
		public String parseToModel(String responseData) throws JSONException {
			return responseData;
		}

	}

}
