/*
 * Confirms a subscription receipt with a server on a background thread, then reports the outcome
 * to the SubscriptionValidationAction that started it. The constructor stores the action and the
 * receipt. doInBackground copies the receipt fields into a ConfirmInfo and sends it through
 * ConfirmAPIImpl.confirmPurchase. onPostExecute runs on the UI thread and routes the result to
 * onSuccess or onFail.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.api.request.ConfirmAPIImpl;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;

public class SubsConfirmAsynTask extends AsyncTask<Void, Void, ConfirmResult> {
	public static BillingLog log = new BillingLog("billing");
	
	protected SubscriptionValidationAction validationAction;
	protected SubscriptionReceipt receipt;
	
	public SubsConfirmAsynTask(SubscriptionValidationAction validationAction, SubscriptionReceipt receipt) {
		this.validationAction = validationAction;
		this.receipt = receipt;
	}
	
	@Override
	protected ConfirmResult doInBackground(Void... params) {
		ConfirmAPIImpl confirmAPIImpl = new ConfirmAPIImpl();
		ConfirmInfo info = convertSubscriptionReceiptToConfirmInfo(receipt);
		ConfirmResult confirmResult = confirmAPIImpl.confirmPurchase(info);
		return confirmResult;
	}
	
	private ConfirmInfo convertSubscriptionReceiptToConfirmInfo(SubscriptionReceipt receipt) {
		// The field names change on the way across: orderId goes to nhnOrderId, userHash to
		// userId, and the raw receipt string to signedData, while confirmType travels in
		// additionalInfo rather than in its own field.
		ConfirmInfo info = new ConfirmInfo(receipt.pg);
		info.iabVersion = receipt.iabVersion;
		info.nhnOrderId = receipt.orderId;
		info.signature = receipt.signature;
		info.userId = receipt.userHash;
		info.signedData = receipt.receipt;
		info.url = receipt.confirmUrl;
		info.additionalInfo.put("confirmType", receipt.confirmType);
		
		return info;
	}

	@Override
	protected void onPostExecute(ConfirmResult result) {
		// A null result from the background call is replaced by a made-up failure with status 99,
		// so the action is still notified instead of a NullPointerException at isSucceed.
		if(result == null){
			result = new ConfirmResult("1234");
			result.status = 99;
			result.message = "RestoreConfirmResult null";
		}
		
		if (result.isSucceed()) {
			validationAction.onSuccess(result);
		} else {
			// Failures always pass 4 as the first argument, followed by the result's status, error
			// code and message.
			validationAction.onFail(4, result.status, result.errorCode, result.message);
		}

		super.onPostExecute(result);
	}
}
