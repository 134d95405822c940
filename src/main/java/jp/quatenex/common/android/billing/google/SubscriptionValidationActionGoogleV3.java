/*
 * Validates a subscription by finding it among the Google Play subscriptions the plugin reports
 * and sending its receipt for server confirmation. onStartValidate runs the steps in a fixed
 * order: check the plugin and v3 support, fetch subscription purchases, check that the fetch
 * succeeded, pick the purchase whose SKU matches request.productIdentifier, build a
 * SubscriptionReceipt and pass it to confirm. The check helpers signal failure by throwing
 * BillingException. A single catch turns that into one onFail call, so every later step is skipped
 * once a check fails.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingException;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.google.model.DeveloperPayload;
import jp.quatenex.common.android.billing.google.util.PayloadUtil;
import jp.quatenex.common.android.billing.subscription.SubscriptionValidationAction;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionReceipt;

public class SubscriptionValidationActionGoogleV3 extends SubscriptionValidationAction {
	private static BillingLog log = new BillingLog("billing_plugin_google");

	@Override
	protected void onStartValidate() {
		final BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();

		try {
			validatePurchaseEnvironment(plugin);

			GetPurchaseResult getPurchasePesult = plugin.getSubsPurchases();
			validateGetPuerchasResult(getPurchasePesult);

			ArrayList<Purchase> purchases = (ArrayList<Purchase>) getPurchasePesult.getPurchaseList();
			Purchase targetPurchase = findPurchasedItemUsingProductId(purchases);

			SubscriptionReceipt receipt = generateSubscriptionReceipt(targetPurchase);
			confirm(receipt);
		} catch (BillingException e) {
			int step = e.getError().getStep();
			// Only the last two decimal digits of the error status are reported; for example, 106
			// becomes 6 and 1 stays 1.
			int status = e.getError().status % 100;
			String errorMessage = e.getMessage();
			onFail(step, status, errorMessage);
		}
	}

	/**
	 * Returns null when no matching purchase was found. Otherwise the user id, iab version and
	 * confirm URL come from the parsed developer payload, and the token, signature and order id
	 * come from the purchase itself.
	 */
	private SubscriptionReceipt generateSubscriptionReceipt(Purchase targetPurchase) {
		if (targetPurchase == null) {
			return null;
		}
		DeveloperPayload developerPayload = PayloadUtil.separatePayload(targetPurchase.getDeveloperPayload());
		SubscriptionReceipt receipt = new SubscriptionReceipt();
		receipt.userHash = developerPayload.userId;
		// The receipt field holds the purchase token, not the original JSON that the restore flow
		// sends.
		receipt.receipt = targetPurchase.getToken();
		receipt.signature = targetPurchase.getSignature();
		receipt.iabVersion = developerPayload.iabVersion;
		receipt.confirmUrl = developerPayload.confirmUrl;
		receipt.orderId = targetPurchase.getOrderId();
		receipt.pg = PG.GOOGLE;
		return receipt;
	}

	/**
	 * Scans the list in order and returns the first purchase whose SKU equals the requested
	 * product identifier, or null if none matches.
	 */
	private Purchase findPurchasedItemUsingProductId(ArrayList<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			log.debug(purchase.getSku());
			if (purchase.getSku().equals(request.productIdentifier)) {
				return purchase;
			}
		}
		return null;
	}

	private void validateGetPuerchasResult(GetPurchaseResult getPurchasePesult) throws BillingException {
		// A null result and an unsuccessful one both count as failure and abort the validation at
		// step 6.
		boolean purchaseResult = getPurchasePesult == null ? false : getPurchasePesult.isSuccessed();

		if (purchaseResult == false) {
			log.debug("onStartValidate getPurchases result fail");
			throw new BillingException(6, 1, "getPurchase_fail");
		}
	}

	private void validatePurchaseEnvironment(final BillingManagerGooglePlugin plugin) throws BillingException {
		if (plugin == null) {
			throw new BillingException(1, 1, "plugin_is_null");
		}

		if (plugin.isV3BillingSupported() != 0) {
			throw new BillingException(1, 1, "billing_supported_fail");
		}
	}

	@Override
	protected void onPostValidate() {
	}

}
