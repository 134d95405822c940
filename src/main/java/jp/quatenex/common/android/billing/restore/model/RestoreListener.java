/*
 * Callback that receives the outcome of a restore as one RestoreResult.
 */
package jp.quatenex.common.android.billing.restore.model;

public interface RestoreListener {
	void onRestoreResult(RestoreResult result);
}
