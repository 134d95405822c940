/*
 * Background task that sends one log entry, keyed by a sub-category and an id, through a GET to
 * ApiHelper.getSendLogUrl. It fills three hooks of NoticeAsyncTask: a context check, the request
 * itself, and logging of the result. The callback is handed to the base task.
 */
package jp.quatenex.common.android.notice.log;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogTask extends NoticeAsyncTask<String>{
	private static LogObject log = new LogObject("LAN-SendLogTask");

	private String subCategory;
	private String id;

	public SendLogTask(String subCategory, String id,LineNoticeCallback<String> callback){
		super(callback);
		this.subCategory = subCategory;
		this.id = id ;
	}

	@Override
	protected NoticeCallbackResult<String> preApiExecute() {

		try {
			LineNoticeConfig.getContext();
		} catch (Exception e) {
			log.error("AppInfoTask context is null");
			NoticeException e1 = new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER,"context is null");
			return new NoticeCallbackResult<String>(e1);
		}

		return null;
	}


	@Override
	protected NoticeApiResultPack<String> getApiResult() {
		LineNoticeGetter<String> getter = new LineNoticeGetter<String>();
		// The parser keeps the response body unchanged as the model string. parseToJson still
		// builds a JSONObject, so a body that is not JSON raises JSONException.
		getter.setJsonHandler(new NoticeJsonHandler<String>(new NoticeJsonParser<String>() {
			public String parseToModel(String s) throws JSONException {
				return s;
			}

			public JSONObject parseToJson(String s) throws JSONException {
				return new JSONObject(s);
			}

		}));

		return getter.getData(ApiHelper.getSendLogUrl(subCategory,id));
	}

	@Override
	protected void postExecute(NoticeCallbackResult<String> result) {
		log.debug(result);
	}

}
