/*
 * Sends a batch of purchase failure records to a log URL in the background, tagged with the log
 * format version from BillingConfig. The boolean outcome is only written to the debug log, which
 * prints only in debug mode; nothing else is told.
 */
package jp.quatenex.common.android.billing.api.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.api.request.ErrorLogAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;

/**
 * fail log 를 전송합니다. 결과는 로그로만 남깁니다.
 */
public class LoggingAsynTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Static logger shared by every instance.
	 */
	public static BillingLog log = new BillingLog("billing");

	protected Context context;
	protected String logUrl;
	protected List<PurchaseFailInfo> list;

	public LoggingAsynTask(Context context, String logUrl, List<PurchaseFailInfo> list) {
		this.context = context;
		this.logUrl = logUrl;
		this.list = list;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return new ErrorLogAPIImpl().sendFailLog(logUrl, BillingConfig.VERSION, list);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		log.debug("sendFailLog result " + result);
	}
}
