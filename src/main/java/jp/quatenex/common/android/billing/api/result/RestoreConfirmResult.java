/*
 * Restore confirm response: status 0 is success, and products lists the restored items alongside
 * return parameter, level and retry. Text fields start empty rather than null; toString prints
 * status, message, error code and products.
 */
package jp.quatenex.common.android.billing.api.result;

import java.util.List;

import jp.quatenex.common.android.billing.restore.model.RestoreProduct;

/**
 * restore confirm API 결과.
 */
public class RestoreConfirmResult {
	public int status;
	public String message = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry;
	public List<RestoreProduct> products;

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "RestoreConfirmResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", products=" + products + "]";
	}
}
