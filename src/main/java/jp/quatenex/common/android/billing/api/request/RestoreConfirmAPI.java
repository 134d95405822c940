/*
 * Posts restore receipts to the given confirm URL and returns the server's RestoreConfirmResult.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.api.result.RestoreConfirmResult;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public interface RestoreConfirmAPI {
	RestoreConfirmResult confirmRestore(String restoreConfirmUrl, RestoreReceipt receipt);
}
