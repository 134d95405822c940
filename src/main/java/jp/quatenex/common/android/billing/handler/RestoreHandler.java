/*
 * Runs one restore request. A posted task looks up the restore action of the request's payment
 * plugin, can start a progress display with text for the request's locale, and then hands the
 * request to that action. The action reports back through the inner listener. Every path ends in
 * onFinish, including a plugin with no action, and onFinish closes progress, swaps a null result
 * for an error, passes the result to the caller's listener and disposes the handler.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;

public class RestoreHandler extends BillingHandler {
	public static BillingLog log = new BillingLog("billing");
	
	RestoreListener listener;
	RestoreRequest restoreRequest;
	
	public RestoreHandler(Context context, RestoreListener listener,
			RestoreRequest restoreRequest) {
		super(context);
		this.listener = listener;
		this.restoreRequest = restoreRequest;
	}
	
	
	@Override
	public void execute() {
		
		post(new Runnable() {
			@Override
			public void run() {
				RestoreAction restoreAction = restoreRequest.pg.getPlugin()
						.getRestoreAction();
				// A plugin with no restore support finishes at once with error (1,1). The message
				// text includes the plugin, and restorePurchase is never reached.
				if (restoreAction == null) {
					log.debug("restoreAction null");
					BillingError error = new BillingError(1,
							1
									,restoreRequest.pg + " restoreAction error");
					RestoreResult result = new RestoreResult(error);
					onFinish(result);
					return;
				}
				
				if (restoreRequest.progress) {
					Messages message = MessagesFactory.getMessages(LocaleFlag
							.getInstance(restoreRequest.locale));
					startProgress(context, message.getRestoreProgress());
				} else {
					log.debug("progress not use");
				}
				
				// The inner listener sends the action's callback back into this handler's
				// onFinish, so the caller's listener is only reached through onFinish.
				restoreAction.restorePurchase(context,
						new BillingRestoreListener(),
						restoreRequest);
			}
		});
		
	}
	
	public class BillingRestoreListener implements
			RestoreAction.RestoreActionListener {
		@Override
		public void onFinishRestore(RestoreResult restoreResult) {
			onFinish(restoreResult);
		}
	}
	
	/**
	 * Shared end point for the missing-action case and the action's callback. stopProgress runs
	 * even when the request turned progress off.
	 */
	private void onFinish(RestoreResult result) {
		log.debug("RestoreHandler onFinishRestore ");

		stopProgress();

		// The caller's listener never receives null: a missing result becomes error (5,99).
		if (result == null) {
			BillingError error = new BillingError(5,
					99, "RestoreResult_null");
			result = new RestoreResult(error);
		}
		
		listener.onRestoreResult(result);
		
		// Dispose runs only after the caller's listener has returned.
		dispose();
	}

	
}
