/*
 * Confirms a restore receipt against the request's confirm URL off the UI thread, then reports to
 * the RestoreAction. Success passes the products and the request's return parameter; any other
 * status goes to onFail.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.RestoreConfirmAPIImpl;
import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

/**
 * restore confirm API 를 호출하고 결과를 RestoreAction 에 전달합니다.
 */
public class RestoreAsynTask extends AsyncTask<Void, Void, RestoreConfirmResult> {

	protected RestoreAction action;
	protected RestoreReceipt receipt;

	public RestoreAsynTask(RestoreAction action, RestoreReceipt receipt) {
		this.action = action;
		this.receipt = receipt;
	}

	@Override
	protected RestoreConfirmResult doInBackground(Void... params) {
		return new RestoreConfirmAPIImpl().confirmRestore(action.restoreRequest.restoreConfirmUrl, receipt);
	}

	@Override
	protected void onPostExecute(RestoreConfirmResult result) {
		// A null response becomes status 99, so it takes the failure branch below.
		if (result == null) {
			result = new RestoreConfirmResult();
			result.status = 99;
			result.message = "RestoreConfirmResult null";
		}
		if (result.isSucceed()) {
			action.onSuccess(result.products, action.restoreRequest.returnParam);
		} else {
			// The first argument is the fixed 4 for every failure here; the server's status, error
			// code and message follow.
			action.onFail(4, result.status, result.errorCode, result.message);
		}
	}
}
