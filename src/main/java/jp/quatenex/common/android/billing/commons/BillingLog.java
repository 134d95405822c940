/*
 * Wraps android.util.Log with one tag per instance. Debug mode is read on every call, so switching
 * it takes effect at once; warn and error always print.
 */
package jp.quatenex.common.android.billing.commons;

import android.util.Log;

import jp.quatenex.common.android.billing.BillingConfig;

/**
 * library 로그. debug / info 는 BillingConfig.isDebug() 일 때만 출력합니다.
 */
public class BillingLog {
	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public void debug(String msg, Throwable t) {
		if (BillingConfig.isDebug()) {
			Log.d(tag, msg, t);
		}
	}

	public void info(String msg) {
		if (BillingConfig.isDebug()) {
			Log.i(tag, msg);
		}
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void warn(String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
