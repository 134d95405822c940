package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;

/**
 * BillingManager 는 BillingManagerPlugin 들로 구성됩니다. 
 * 간접적으로 BillingManagerPlugin을 이용하고 있습니다.
 * 구글, 멜론등  독립적인 플러그인 업무 처리를 처리하는 플러그인입니다.
 */
public abstract class BillingManagerPlugin {
	
	protected BillingManager mManager; 
	protected Context mContext;

	public boolean init(BillingManager manager, Context context) {
		mManager = manager;
		mContext = context;

		return true;
	}

	/**
	 * BillingManager 에서 purchaseStart 가 호출되었을 때 호출됩니다.
	 */
	abstract public void onPurchaseStart(Activity activity, Reservation reservation);
	
	
	/**
	 * 주문서 등록 성공 결과 전달. BillingManager.onCompleteReserve 에 의해 호출 됨.
	 */
	abstract public void onCompleteReserve(Reservation reservation, ReservationResult reservationResult);
	
	
	
	/**
	 * 결제 확인(confirm) 결과가 도착했을 때 추가 처리 가능. 
	 */
	public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {
	}
	
	/**
	 * 결제가 성공하여 
	 * 사용자 callback 이 호출 된 후에 호출 됩니다. 
	 */
	public void onSuccessResult(String orderId, String returnParam) {
	}

	/**
	 * 결제가 실패되었을 때, 
	 * 사용자 callback 이 호출 된 후에 호출 됩니다. 
	 */
	public void onFailResult(BillingError error) {
	}
	
	/**
	 * 진행 중인 Activity 가 종료 되었을 때 개별 플러그인에서는 
	 * 필요한 사후 작업을 할 수 있습니다. 
	 */
	public void onDestroyContext() {
	}

	/**
	 * 이 PG 의 restore 작업. 지원하지 않으면 null.
	 */
	public RestoreAction getRestoreAction() {
		return null;
	}

	/**
	 * 이 PG 의 구독 확인 작업. 지원하지 않으면 null.
	 */
	public SubscriptionValidationAction getSubscriptionValidationAction() {
		return null;
	}

}
