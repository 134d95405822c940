package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;

/**
 * <pre>
 * InApp 결제 및 이와 관련된 모든 기능에 대한 access point 및 기본 configuration 기능을 제공한다.
 * </pre>
 */
public class InAppBilling {
	
	private static BillingLog log = new BillingLog("billing");
	
	
	protected static BillingManager billMgr;
	/**
	 * <pre>
	 * InApp 관리를 위한 기본 값들을 init한다. 
	 * purchaseItem을 호출하기 전에 init해 주어야 한다.
	 * </pre>
	 * @param context 어플리케이션 context. {@link android.app.Activity#getApplicationContext()} 등으로 받아올 수 있음. 주의 : 이 범용 context 객체 |android.app.Activity#getApplicationContext() | 로 app 최초 시작시 초기화해주어야 한다.
	 */
	public static void initBilling(Context context) {
		billMgr = BillingManager.getInstance();
		billMgr.initBilling(context.getApplicationContext());
	}
	
	/**
	 * <pre> 
	 * purchaseItem에서 생기는 fail 또는 cancel 된 결제에 대한 fail log를 처리하기 위한 설정을 한다.
	 * </pre> 
	 * @param context 이 library를 call하도록 하는 app 컨텍스트
	 * @param url fail log 를 보낼 URL
	 */
	public static void setFailLog(Context context, String url){
		BillingLogManager billLog = BillingLogManager.getInstance();
		billLog.init(context.getApplicationContext(), url);

	}
	
	/**
	 * 상점(shop) 별로, purchaseItem을 사용하기 전에 , shopServer 통신을 담당하는 handler를 설정한다.
	 * @param shopCode :	해당 Shop의 code
	 * @param shopHandler :	해당 Shop과의 API Handler
	 * 
	 */
	public static void setShopServer(String shopCode, BillingShopApiHandler shopHandler){
		if(billMgr == null || shopCode == null || shopHandler == null){
			log.debug("setShopServer fail");
		}else{
			billMgr.addShopHandler(shopCode, shopHandler);
		}
	
	}

	/**
	 * <pre>
	 * 결재 정보를 가지고, 실제 결재를 진행한다. 
	 * 주의사항 : 비동기 API로서, 실제 결재 결과 값은 BillingListener에 의해 받아져서 처리된다. 실제 결과값을 처리하려면 여기에 넘기는 BillingListener를 통해야만 한다.
	 * </pre>
	 * @param activity : 호출하는 Activity.
	 * @param listener : 결재 결과를 처리하는 콜백 리스너
	 * @param shopCode : 이 결제를 수행하는 우리가 운영하는 Shop
	 * @param purchaseInfo : 해당 item 및 shop 서버 단과의 결제 통신을 위한 파라미터들 
	 * @throws RuntimeException : listener가 없을 시
	 */
	public static void purchaseItem(Activity activity, BillingListener listener, String shopCode, PurchaseInfo purchaseInfo) {

		// 외부 객체가 변조되는것을 막기 위해 clone해서 사용함.
		final PurchaseInfo cloneInfo = purchaseInfo.clone();
		
		if(listener == null){
			log.debug("purchaseItem no listener");
			throw new RuntimeException();
		}
		
		/*
		 * 빌링 시스템이 살아있는지 확인
		 */
		if(billMgr == null) {
			log.debug("purchaseItem no billMgr");

			BillingError error = new BillingError(1, 1, "initialize");
			listener.onPurchaseResult(new BillingResult(false, cloneInfo.returnParam, error));
			return;
		}
		
		/*
		 * Shop에 대한 handler 확인
		 */
		BillingShopApiHandler shopHandler = billMgr.getShopHandler(shopCode);
		if(shopHandler == null) {
			log.debug("purchaseItem no shopInfo");

			BillingError error = new BillingError(1, 1, "no shopInfo");
			error.statusMessage = ErrorMsgHandler.getMessage(MessagesFactory.getMessages(LocaleFlag.getInstance(cloneInfo.locale)), error.status);
			listener.onPurchaseResult(new BillingResult(false, cloneInfo.returnParam, error));
			return;
		}
		/*
		 * 구매 대기 작업 실행
		 */
		billMgr.purchaseStart(activity, new Reservation(activity, shopHandler, listener, cloneInfo));
	}
	
	/**
	 * activity destroy 진입시, BillingManager에 context 정리를 요청한다.
	 */
	public static void onDestroyContext(){
		if(billMgr == null) {
			return;
		}
		billMgr.onDestroyContext();
	}
}
