/*
 * Base class for AsyncTask subclasses that adds executeParallel, which runs the task on the shared
 * thread pool when the platform lets it choose an executor. It returns the task itself, so the
 * call can be chained.
 */
package jp.quatenex.common.android.notice.commons;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import jp.quatenex.common.android.notice.LineNoticeConsts;

public abstract class CustomAsyncTask<Params,Progress,Result> extends AsyncTask<Params, Progress, Result>{

	/**
	 * SDKバージョンによってmultiスレッドで実行する
	 * 
	 * @param params
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final CustomAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
		// Before Honeycomb, executeOnExecutor does not exist, so plain execute is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel execute");
			super.execute(params);
		} else {
			LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel executeOnExecutor");
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return this;

	}
}
