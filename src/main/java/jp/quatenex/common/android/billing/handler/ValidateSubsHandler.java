/*
 * Runs one subscription validation request the same way restores are run. A posted task gets the
 * validation action from the request's payment plugin, can show progress for the request's locale,
 * and starts validation with an inner listener. Whether the action is missing or reports back,
 * control ends in onFinish. onFinish stops progress, replaces a null result with error (5,99),
 * gives the result to the caller's listener and then disposes the handler. The caller's listener
 * therefore gets exactly one call for each path shown here.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class ValidateSubsHandler extends BillingHandler {
	public static BillingLog log = new BillingLog("billing");
	
	SubscriptionValidationListener listener;
	SubscriptionValidationRequest subscriptionValidationRequest;
	
	public ValidateSubsHandler(Context context, SubscriptionValidationListener listener,
			SubscriptionValidationRequest subscriptionValidationRequest) {
		super(context);
		this.listener = listener;
		this.subscriptionValidationRequest = subscriptionValidationRequest;
	}
	
	
	@Override
	public void execute() {
		
		post(new Runnable() {
			@Override
			public void run() {
				
				SubscriptionValidationAction subscriptionValidationAction = subscriptionValidationRequest.pg.getPlugin().getSubscriptionValidationAction();
				
				// No validation action means an immediate error (1,1), with the plugin in the
				// message, and no call to validation.
				if (subscriptionValidationAction == null) {
					log.debug("subscriptionValidationAction null");
					BillingError error = new BillingError(1,
							1
									,subscriptionValidationRequest.pg + " Subscription Action error");
					SubscriptionValidationResult result = new SubscriptionValidationResult(error);
					onFinish(result);
					return;
				}
				
				if (subscriptionValidationRequest.progress) {
					Messages message = MessagesFactory.getMessages(LocaleFlag
							.getInstance(subscriptionValidationRequest.locale));
					// The progress text is the same restore-progress string that restores use,
					// taken from the locale's Messages.
					startProgress(context, message.getRestoreProgress());
				} else {
					log.debug("progress not use");
				}
				
				// The inner listener brings the action's result back to onFinish, so this path
				// finishes the same way as the missing-action path.
				subscriptionValidationAction.validation(context,
						new BillingRestoreListener(),
						subscriptionValidationRequest);
			}
		});
		
	}
	
	/**
	 * Its one job is to forward the validation result into onFinish. It is an inner class so it
	 * can reach this handler's private onFinish.
	 */
	public class BillingRestoreListener implements
			SubscriptionValidationAction.ValidationActionListener {
		@Override
		public void onFinishValidation(SubscriptionValidationResult validationResult) {
			onFinish(validationResult);
		}
	}
	
	private void onFinish(SubscriptionValidationResult result) {
		log.debug("Subs Validation Handler onFinish");

		stopProgress();

		// Keeps null away from the caller: a missing result becomes error (5,99) with a fixed
		// message.
		if (result == null) {
			BillingError error = new BillingError(5,
					99, "ValidationResult_null");
			result = new SubscriptionValidationResult(error);
		}
		
		listener.onValidationResult(result);
		
		// Called last, after the caller's listener has received the result.
		dispose();
	}

	
}
