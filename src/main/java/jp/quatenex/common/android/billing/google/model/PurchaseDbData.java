package jp.quatenex.common.android.billing.google.model;

/**
 * 구매 진행 단계 DB 레코드. (3: confirm 대기, 4: consume 대기, 10: 구독 이력)
 */
public class PurchaseDbData {
	public ConfirmInfoGoogleV3 ci;
	public int purchaseStep;
	public long purchaseTime;

	public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long purchaseTime) {
		this.ci = ci;
		this.purchaseStep = purchaseStep;
		this.purchaseTime = purchaseTime;
	}

	@Override
	public String toString() {
		return "PurchaseDbData [ci=" + ci + ", purchaseStep=" + purchaseStep + ", purchaseTime=" + purchaseTime + "]";
	}
}
