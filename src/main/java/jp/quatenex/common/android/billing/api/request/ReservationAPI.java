/*
 * Sends a reservation as an HTTP POST request and returns the parsed ReservationResult.
 */
package jp.quatenex.common.android.billing.api.request;

import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;

public interface ReservationAPI {
	ReservationResult reservePurchase(HttpPostRequest request);
}
