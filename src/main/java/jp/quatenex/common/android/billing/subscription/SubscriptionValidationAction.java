/*
 * Base class for a payment plugin's subscription validation flow. validation stores the context,
 * callback and request, then calls the subclass's onStartValidate. The subclass passes the
 * subscription receipt it found to confirm, which starts a SubsConfirmAsynTask holding this
 * action, or fails at once when there is no receipt. onSuccess and onFail wrap the outcome for
 * onFinish, which calls onPostValidate, puts a localized message on failures and notifies the
 * stored callback. getErrorMessage reads the stored request's locale, so validation has to be
 * called before any result is reported.
 */
package jp.quatenex.common.android.billing.subscription;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.api.task.SubsConfirmAsynTask;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public abstract class SubscriptionValidationAction {
	 private static BillingLog log = new BillingLog("billing");

	 protected Context context;
	 public SubscriptionValidationRequest request;
	 

	 private ValidationActionListener listener = null;

	 protected abstract void onStartValidate();

	 protected abstract void onPostValidate();


	 public void validation(Context context, ValidationActionListener listener, SubscriptionValidationRequest request) {

		 // The fields are set before onStartValidate so that a subclass finishing right away finds
		 // them in place.
		 this.context = context;
		 this.listener = listener;
		 this.request = request; 
		 
		 onStartValidate();
	 }


	 protected void confirm(SubscriptionReceipt receipt) {
		 log.debug("Subscription Validation confirm stage ");

		 // A null receipt starts no task and fails at once with error (6,2). That error still goes
		 // through onFinish and reaches the listener.
		 if (receipt != null) {
			 SubsConfirmAsynTask restoreTask = new SubsConfirmAsynTask(this, receipt);
			 restoreTask.execute();
		 }
		 else {
			 onFail(6, 2, "subscription is not exist");
		 }
	     
	 }

	 public void onSuccess(ConfirmResult result) {
		 onFinish(new SubscriptionValidationResult(result));
	 }


	 public void onFail(int errorType, int resultCode, String errorMessage) {
		 BillingError error = new BillingError(errorType, resultCode, errorMessage);
		 onFinish(new SubscriptionValidationResult(error));
	 }
	 
	 public void onFail(int errorType, int resultCode, String errorMessage, String errorDetail) {
		 BillingError error = new BillingError(errorType, resultCode, errorMessage, errorDetail);
		 onFinish(new SubscriptionValidationResult(error));
	 }
	
		
	 protected void onFinish(SubscriptionValidationResult validationResult) {
		
		// onPostValidate runs on every outcome, before the listener check.
		onPostValidate();
		
		if (!validationResult.result) {
			// A failed result has to carry a BillingError, because its statusMessage is
			// overwritten here with localized text.
			validationResult.error.statusMessage = getErrorMessage(validationResult.error);
		}
		
		if (listener == null) {
			log.error("SubscriptionValidationAction onFinish listener null");
			return;
		}
	
		listener.onFinishValidation(validationResult);
	}
	 
	protected String getErrorMessage(BillingError error) {
		Messages message = MessagesFactory.getMessages(LocaleFlag.getInstance(this.request.locale));
		
		 // Uses the same mapping as restores for 491 and 121, and adds 602 for the
		 // subscription-not-exist message. Any other status, for example 404, gets the generic
		 // validation-failed text.
		 switch(error.status) {
			case 491 : // network error
				return message.getErrorNetwork();
			case 121 :
				return message.getError121();
			case 602 : // subscription not exist
				return message.getSubscriptionNotExist();	
		 }
		 return message.getSubscriptionValidationFail(); 
	}

	 public interface ValidationActionListener {
		 void onFinishValidation(SubscriptionValidationResult validationResult);
	 }

}
