/*
 * Reservation response: status 0 is success, as isSucceed checks. The other fields carry message,
 * error code, order id, confirm URL and extras. String fields start empty, and extras stays null
 * until set.
 */
package jp.quatenex.common.android.billing;

import java.util.Map;

/**
 * 주문서 등록(예약) 결과.
 */
public class ReservationResult {
	public int status;
	public String message = "";
	public String errorCode = "";
	public String nhnOrderId = "";
	public String confirmUrl = "";
	public Map<String, String> extras;

	public boolean isSucceed() {
		return status == 0;
	}

	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode
				+ ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", extras=" + extras + "]";
	}
}
