/*
 * Abstract base for billing work that must run on the main thread. The handler is bound to the
 * main Looper whatever thread creates it, subclasses put their work in execute, and the progress
 * helpers forward to DialogHelper. dispose drops the context reference.
 */
package jp.quatenex.common.android.billing.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quatenex.common.android.billing.util.DialogHelper;

/**
 * restore / 구독 확인 같은 작업을 UI thread 에서 실행하는 handler.
 */
public abstract class BillingHandler extends Handler {
	protected Context context;

	public BillingHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	public abstract void execute();

	protected void startProgress(Context context, String message) {
		DialogHelper.startProgress(context, message);
	}

	protected void stopProgress() {
		DialogHelper.stopProgress();
	}

	protected void dispose() {
		context = null;
	}
}
