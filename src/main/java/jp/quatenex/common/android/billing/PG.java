package jp.quatenex.common.android.billing;

import jp.quatenex.common.android.billing.control.BillingManagerPlugin;

/**
 * 지원하는 PG 사. 각 PG 는 자신의 BillingManagerPlugin 을 가집니다.
 */
public enum PG {
	GOOGLE,
	DEFAULT;

	private BillingManagerPlugin plugin;

	public BillingManagerPlugin getPlugin() {
		return plugin;
	}

	public void setPlugin(BillingManagerPlugin plugin) {
		this.plugin = plugin;
	}
}
