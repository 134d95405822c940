package jp.quatenex.common.android.billing;

/**
 * 상점(shop) 서버와의 주문서 등록(예약)을 담당하는 handler.
 */
public interface BillingShopApiHandler {
	ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
