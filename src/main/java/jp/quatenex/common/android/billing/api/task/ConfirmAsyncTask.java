/*
 * Runs the purchase confirm call on a background thread and hands the result to the BillingManager
 * singleton in onPostExecute. A null result is replaced there by a status 99 result built from the
 * order id.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;

/**
 * 구매 confirm API 를 호출하고 결과를 BillingManager 에 전달합니다.
 */
public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {

	protected ConfirmInfo ci;

	public ConfirmAsyncTask(ConfirmInfo ci) {
		this.ci = ci;
	}

	@Override
	protected ConfirmResult doInBackground(Void... params) {
		return new ConfirmAPIImpl().confirmPurchase(ci);
	}

	@Override
	protected void onPostExecute(ConfirmResult result) {
		if (result == null) {
			result = new ConfirmResult(ci.nhnOrderId);
			result.status = 99;
			result.message = "ConfirmResult null";
		}
		// Reached for every outcome, so onCompleteConfirm never sees null.
		BillingManager.getInstance().onCompleteConfirm(ci, result);
	}
}
