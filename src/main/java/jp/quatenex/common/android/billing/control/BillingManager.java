package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.handler.BillingHandler;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.Messages;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.log.PurchaseFailInfo;
import jp.quatenex.common.android.billing.model.ConfirmInfo;
import jp.quatenex.common.android.billing.model.ConfirmResult;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.util.DialogHelper;

/**
 * 과금 진행 중 유지해야 할 데이터(진행중인 예약 정보 Reservation)를 담고 있으며,
 * PG 별 플러그인에 결제 단계를 전달합니다.
 */
public final class BillingManager {

	private static BillingManager instance = null;

	public static BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	public static BillingLog log = new BillingLog("billing");

	private BillingHandler billingHandler = null;
	private Map<String, BillingShopApiHandler> shopMap = new HashMap<String, BillingShopApiHandler>();

	//purchaseStart 에서 설정되고, 결과 전달 후 null 이 됩니다.
	public Reservation reservation = null;
	private Messages messages;

	/**
	 * 각 PG 플러그인을 초기화합니다.
	 */
	public boolean initBilling(Context context) {
		log.debug("BillingManager initBilling");
		for (PG pg : PG.values()) {
			BillingManagerPlugin plugin = pg.getPlugin();
			if (plugin != null) {
				boolean result = plugin.init(this, context);
				log.debug("BillingManager plugin " + pg + " init " + result);
			}
		}

		return true;
	}

	private BillingManagerPlugin getPlugin(PG pg) {
		BillingManagerPlugin plugin = pg.getPlugin();
		if (plugin == null) {
			plugin = PG.DEFAULT.getPlugin();
		}
		return plugin;
	}

	/**
	 * Activity 에서 OnDestroy 시 반드시 호출 해 주세요
	 */
	public void onDestroyContext() {
		if (reservation != null) {
			PG pg = reservation.purchaseInfo.pg;
			BillingManagerPlugin plugin = getPlugin(pg);

			plugin.onDestroyContext();
			log.debug("BillingManager plugin " + pg + " onDestroyContext");
		}

		stopProgress();
	}

	/**
	 * 결제 시작
	 */
	public void purchaseStart(Activity activity, Reservation reservation) {

		log.debug("purchaseStart " + reservation.purchaseInfo);

		messages = MessagesFactory.getMessages(LocaleFlag
				.getInstance(reservation.purchaseInfo.locale));

		this.reservation = reservation;

		//결제 시작

		startProgress( activity, messages.getPurchasing());

		BillingManagerPlugin plugin = getPlugin(reservation.purchaseInfo.pg);
		//예약시작. (여기서 Shop API를 호출할 수 함)
		plugin.onPurchaseStart(activity, reservation);

	}

	public void onCompleteReserve(Reservation reservation,
			ReservationResult reservationResult) {
		log.debug("onCompleteReserve " + reservationResult);

		if (reservationResult.isSucceed()) {
			reservation.setOrderId(reservationResult.nhnOrderId);
			reservation.setConfirmUrl(reservationResult.confirmUrl);

			BillingManagerPlugin plugin = getPlugin(reservation.purchaseInfo.pg);
			//Reserve 결과 통보
			plugin.onCompleteReserve(reservation, reservationResult);

		} else {
			sendFailResult(new BillingError(2,
					reservationResult.status, reservationResult.errorCode,
					reservationResult.message));
		}
	}
 
	public void onCompleteConfirm(ConfirmInfo ci, ConfirmResult result) {

		log.debug("onCompleteConfirm " + result);

		BillingManagerPlugin plugin = getPlugin(ci.pg);
		plugin.onCompleteConfirm(ci, result);

		if (result.isSucceed()) {
			//결제에 성공했습니다. 
			sendSuccessResult(result.orderId, result.returnParam);
		} else {
			BillingError error = new BillingError(4,
					result.status, result.errorCode, result.message);
			if (result.errorCode.equals("12302003")) {
				error.addReason("signedData", ci.signedData);
				error.addReason("signature", ci.signature);
			}
			sendFailInCurrentJob(result.orderId, error );
			
		}

	}

	/**
	 * 결제 성공 결과를 어플리케이션 Handler 에 전달하고 - plugin에 결과를 전달 하고 - 현재 PurchaseInfo id 제거하고
	 * - 결제 관련 Progress 를 종료합니다.
	 */
	public void sendSuccessResult(String orderId, String returnParam) {
		log.debug(String.format("sendSuccessResult orderId:%s returnParam:%s",
				orderId, returnParam));

		if (!isCurrentOrder(orderId)) {
			return;
		}

		BillingError error = new BillingError(0, 0);
		error.statusMessage = messages.getPurchaseSuccess();

		BillingResult result = new BillingResult(true, returnParam, error);

		//어플리케이션에 결과 통보
		reservation.listener.onPurchaseResult(result);

		BillingManagerPlugin plugin = getPlugin(reservation.purchaseInfo.pg);
		plugin.onSuccessResult(orderId, returnParam);

		//reservation data 삭제
		reservation = null;

		stopProgress();

	}

	/**
	 * 랜덤하게 끼어드는 orderId 가 현재 진행중인 것이 맞는지 체크합니다. ( 취소 후 재구매 등의 경우 )
	 */
	public boolean isCurrentOrder(String orderId) {
		if (reservation == null) {
			log.debug("isCurrentOrder reservation null");
			return false;
		}
		if (!orderId.equals(reservation.getOrderId())) {
			log.debug("isCurrentOrder orderId diff. reserveId:"
					+ reservation.getOrderId() + " paramId:" + orderId);
			return false;
		}

		return true;
	}

	/**
	 * 랜덤하게 끼어드는 orderId 가 현재 진행중인 건이면, 실패 처리합니다.
	 */
	public void sendFailInCurrentJob(String orderId, BillingError error) {
		log.debug(String.format("sendFailInCurrentJob orderId:%s", orderId));

		if (!isCurrentOrder(orderId)) {
			return;
		}

		sendFailResult(error);

	}

	/**
	 * 결제 실패 결과를 어플리케이션 Handler 에 전달하고 - plugin에 결과를 전달 하고 - 현재 PurchaseInfo id 제거하고
	 * - 결제 관련 Progress 를 종료합니다.
	 */
	public void sendFailResult(BillingError error) {

		if (reservation == null) {
			log.debug("sendFailResult reservation not exist");
			return;
		}

		error.statusMessage = getErrorMsg(error);
		BillingResult result = new BillingResult(false,
				reservation.purchaseInfo.returnParam, error);

		//어플리케이션에 결과 통보
		reservation.listener.onPurchaseResult(result);

		BillingManagerPlugin plugin = getPlugin(reservation.purchaseInfo.pg);
		plugin.onFailResult(error);

		sendFailLog(reservation, error);
		
		//reservation data 삭제
		reservation = null;

		stopProgress();
	}
	
	private void sendFailLog(Reservation res, BillingError error) {
		
		//주문서 등록 단계 실패 또는 status 302 는 로그 수집하지 않음.
		if (error.getStep() == 2 || error.status == 302) {
			return;
		}

		// log 대신에 이 object 를 줌.
		PurchaseInfo pi = res.purchaseInfo;
		PurchaseFailInfo failInfo = new PurchaseFailInfo();
		failInfo.issueTime = System.currentTimeMillis();
		failInfo.userHash = pi.userHash;
		failInfo.orderId = res.getOrderId();
		failInfo.receipt = "";
		failInfo.productId = pi.productId;
		failInfo.statusCode = error.status + "";
		failInfo.statusMsg = error.statusMessage;
		failInfo.confirmUrl = res.getConfirmUrl();
		failInfo.pgCode = pi.pg.toString();

		for (String key : error.reasonMap.keySet()) {
			failInfo.addExtraData(key, error.reasonMap.get(key));
		}

		sendFailLog(failInfo);
	}

	/**
	 * 로그 전송
	 */
	public void sendFailLog(PurchaseFailInfo failInfo) {
		BillingLogManager logMgr = BillingLogManager.getInstance();
		if (!logMgr.isLogging()) {
			return;
		}

		logMgr.sendFailLog(failInfo);
	}

	// 사용자 에러메시지를 얻습니다.
	public String getErrorMsg(BillingError error) {
		String msg = "";
		
		if (this.messages == null) {
			messages = MessagesFactory.getMessages( LocaleFlag.getInstance(Locale.getDefault()));
		}
		
		// 이 status 들은 reason 에 담긴 메시지를 그대로 사용합니다.
		if (error.status == 202 || 
			error.status == 402) {

			for (String key : error.reasonMap.keySet()) {
				msg = error.reasonMap.get(key);
			}
		}

		if (msg.length() < 1) {
			msg = ErrorMsgHandler.getMessage(messages, error.status);
		}

		return msg;
	}

	public void addShopHandler(String id, BillingShopApiHandler handler) {
		shopMap.put(id, handler);
	}

	public BillingShopApiHandler getShopHandler(String id) {
		return shopMap.get(id);
	}

	public void startProgress(Context activity, String message) {
		DialogHelper.startProgress(activity, message);
	}

	public void stopProgress() {
		DialogHelper.stopProgress();
	}

}
