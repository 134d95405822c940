/*
 * Base class for a payment plugin's restore flow. restorePurchase stores the context, callback and
 * request, then hands control to the subclass through onStartRestore. The subclass passes a
 * receipt to confirmRestore, which starts a RestoreAsynTask holding this action. onSuccess and
 * onFail turn outcomes into a RestoreResult for onFinish, which calls onPostRestore, adds a
 * localized message to failures and forwards the result to the stored callback. restorePurchase
 * must come first, because getErrorMessage reads the locale from the stored request.
 */
package jp.quatenex.common.android.billing.restore;

import android.content.Context;

import java.util.List;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.RestoreAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public abstract class RestoreAction {
	 private static BillingLog log = new BillingLog("billing");

	 protected Context context;
	 public RestoreRequest restoreRequest;
	 

	 private RestoreActionListener listener = null;

	 protected abstract void onStartRestore();

	 protected abstract void onPostRestore();


	 public void restorePurchase(Context context, RestoreActionListener listener, RestoreRequest restoreRequest) {

		 // The fields are set before onStartRestore, so a subclass that finishes right away
		 // already has a listener and request.
		 this.context = context;
		 this.listener = listener;
		 this.restoreRequest = restoreRequest; 
		 
		 onStartRestore();
	 }


	 protected void confirmRestore(RestoreReceipt receipt) {
		 log.debug("confirmRestore ");

	     // The task gets this action itself, and onSuccess and onFail are public so code outside
	     // the class can report through them.
	     RestoreAsynTask restoreTask = new RestoreAsynTask(this, receipt);
	     restoreTask.execute();
	 }

	 public void onSuccess(List<RestoreProduct> restores, String returnParam) {
		 onFinish(new RestoreResult(restores, returnParam));
	 }


	 public void onFail(int errorType, int resultCode, String errorMessage) {
		 BillingError error = new BillingError(errorType, resultCode, errorMessage);
		 onFinish(new RestoreResult(error));
	 }
	 
	 public void onFail(int errorType, int resultCode, String errorMessage, String errorDetail) {
		 BillingError error = new BillingError(errorType, resultCode, errorMessage, errorDetail);
		 onFinish(new RestoreResult(error));
	 }
	
	
		
	 protected void onFinish(RestoreResult restoreResult) {
		
		// onPostRestore runs for every outcome, even when no listener was set.
		onPostRestore();
		
		if (!restoreResult.result) {
			// Reads restoreResult.error, so a failed result must carry a BillingError. Any earlier
			// statusMessage is replaced with text for the request's locale.
			restoreResult.error.statusMessage = getErrorMessage(restoreResult.error);
		}
		
		if (listener == null) {
			log.error("RestoreAction onFinish listener null");
			return;
		}
	
		listener.onFinishRestore(restoreResult);
	}
	 
	protected String getErrorMessage(BillingError error) {
		Messages message = MessagesFactory.getMessages(LocaleFlag.getInstance(this.restoreRequest.locale));
		// Status 491 gives the network message and 121 gives its own message. Any other status,
		// for example 500, falls through to the generic restore-failed text.
		switch (error.status) {
		case 491: // network error
			return message.getErrorNetwork();
		case 121:
			return message.getError121();
		}

		return message.getRestoreFail();

	}

	 public interface RestoreActionListener {
		 void onFinishRestore(RestoreResult restoreResult);
	 }


}
