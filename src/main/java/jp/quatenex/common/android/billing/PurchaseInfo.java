package jp.quatenex.common.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.model.ProductType;

/**
 * <pre> 
 * 개별 단품 결제를 위한 구매 정보에 대한 설정을 관리.
 * </pre> 
 */
public class PurchaseInfo{
	// 차후 purchaseItem 호출 및 billing과 상점간의 통신에서 공용 데이터를 가져오는데 사용되는 데이터 box
	/** 지원하는 pg사 코드 */
	public PG 				pg = PG.DEFAULT;
	/** 구매자 id*/
	public String 			userHash = "";
	/** 구매 상품 id*/
	public String 			productId = "";
	/** app 버전이나 자신의 구매 정보 나중 확인할 때 필요한 app 내부에서 쓰일 용도의 변수 */
	public String 			returnParam = "";
	/** 단품 구매 관련 설정을 위한 파라미터들 */
	public final Map<String, String> 	apiParam = new HashMap<String, String>();
	public String 			redirectUrl = "";
	public Locale			locale;
	
	// 품목 타입
	public ProductType 		productType = ProductType.INAPP;
	// 개발자 자신이 이 data를 활용하여 shopServer와 구매 프로토콜을 결정할 수 있도록 내부 사용 파라미터
	public String 			shopHandlerParam = "";
	/** 품목이 소모성인지 여부 */
	public boolean 			consumable = true;
	/** 구독을 업데이트할 경우 대체할 이전 구독 아이템 목록 */
	public List<String> 			oldSkus;
	@Deprecated
	public String 			appstoreLocation = "";
	/** 다른 유저를 대신해서 결제할 경우 다른 유저아이디를 추가한다.*/
	@Deprecated
	public String 			receiverUser = "";
	
	/**
	 * <pre>
	 * 추가적인 API 파라미터를 설정한다. (key, value)쌍으로 들어감.
	 * (ex. PAYCO의 어떤 결제의 경우, pg사와 관련된 값들을 명시해야 되는 경우도 있는데 이런 용도로 전달한다던지 하는 용도)
	 * </pre>
	 * @param key
	 * @param value
	 */
	public void addApiParam(String key, String value) {
		this.apiParam.put(key, value);
	}
	
	@Override
	public PurchaseInfo clone() {
		PurchaseInfo clone = new PurchaseInfo();
		clone.pg = pg;
		clone.userHash = userHash;
		clone.productId = productId;
		clone.locale = locale;
		clone.consumable = consumable;
		clone.productType = productType;
		clone.redirectUrl = redirectUrl;
		clone.shopHandlerParam = shopHandlerParam;
		clone.returnParam = returnParam;
		if (oldSkus != null && !oldSkus.isEmpty()) {
			clone.oldSkus = new ArrayList<String>(oldSkus);
		}
		for (Map.Entry<String, String> inEntry : apiParam.entrySet()) {
			clone.addApiParam(inEntry.getKey(), inEntry.getValue());
		}
		return clone;
	}

	@Override
	public String toString() {
		return "PurchaseInfo [pg=" + pg + ", userHash=" + userHash
				+ ", productId=" + productId + ", locale=" + locale
				+ ", returnParam=" + returnParam + ", apiParam=" + apiParam
				+ ", consumable=" + consumable + ", redirectUrl=" + redirectUrl 
				+", receiverUser=" + receiverUser + ", shopHandlerParam=" + shopHandlerParam 
				+", appstoreLocation=" + appstoreLocation + 
				", oldSkus=" + oldSkus + 
				"]";
	}	
	
	
}
