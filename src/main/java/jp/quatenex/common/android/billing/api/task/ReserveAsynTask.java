/*
 * Calls the shop handler's reservePurchase with the reservation's purchase info on a background
 * thread. The result then goes to BillingManager.onCompleteReserve in onPostExecute.
 */
package jp.quatenex.common.android.billing.api.task;

import android.os.AsyncTask;

import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.model.Reservation;

/**
 * shop handler 의 주문서 등록을 UI thread 밖에서 호출합니다 (handler 는 네트워크 응답을 기다립니다).
 */
public class ReserveAsynTask extends AsyncTask<Void, Void, ReservationResult> {
	public static BillingLog log = new BillingLog("billing");

	protected Reservation reservation;

	public ReserveAsynTask(Reservation reservation) {
		this.reservation = reservation;
	}

	@Override
	protected ReservationResult doInBackground(Void... params) {
		// Any exception from the handler is logged and becomes null, so a failing handler still
		// ends in a result instead of an uncaught error on the worker thread.
		try {
			return reservation.handler.reservePurchase(reservation.purchaseInfo);
		} catch (Exception e) {
			log.error("reservePurchase", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ReservationResult result) {
		// Null, from an exception or from the handler, becomes status 99, which isSucceed treats
		// as failure.
		if (result == null) {
			result = new ReservationResult();
			result.status = 99;
			result.message = "ReservationResult null";
		}
		BillingManager.getInstance().onCompleteReserve(reservation, result);
	}
}
