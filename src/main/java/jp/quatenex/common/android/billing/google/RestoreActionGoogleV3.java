/*
 * Restores Google Play in-app purchases. onStartRestore checks that the Google plugin exists and
 * supports billing v3, fetches the owned purchases, and hands their JSON and signatures to
 * confirmRestore as one RestoreReceipt. Each failed check ends the flow with onFail and returns.
 * An empty purchase list goes straight to onSuccess with no products, and onPostRestore does
 * nothing.
 */
package jp.quatenex.common.android.billing.google;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.Purchase;
import jp.quatenex.common.android.billing.restore.RestoreAction;
import jp.quatenex.common.android.billing.restore.model.RestoreProduct;
import jp.quatenex.common.android.billing.restore.model.RestoreReceipt;

public class RestoreActionGoogleV3 extends RestoreAction {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	@Override
	protected void onStartRestore() {
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		if (plugin == null) {
			onFail(1, 1, "plugin_is_null");
			return;
		}

		// Any nonzero value from isV3BillingSupported counts as unsupported.
		if (plugin.isV3BillingSupported() != 0) {
			onFail(1, 1, "billing_supported_fail");
			return;
		}

		GetPurchaseResult getPurchaseResult = plugin.getPurchases();
		// A null result is treated the same as an unsuccessful one.
		boolean purchaseResult = getPurchaseResult == null ? false : getPurchaseResult.isSuccessed();

		if (purchaseResult) {
			ArrayList<Purchase> purchases = (ArrayList<Purchase>) getPurchaseResult.getPurchaseList();
			if (purchases == null || purchases.size() == 0) {
				log.debug("onStartRestore list 0");
				// Owning nothing counts as a successful restore with an empty product list, and
				// restoreRequest.returnParam is passed back unchanged.
				onSuccess(new ArrayList<RestoreProduct>(), restoreRequest.returnParam);
				return;
			}

			// The receipt is created with the string "3", and every purchase's original JSON and
			// signature are added to it in list order.
			RestoreReceipt receipt = new RestoreReceipt(String.valueOf(3));
			for (Purchase purchase : purchases) {
				receipt.addReceiptInfo(purchase.getOriginalJson(), purchase.getSignature());
			}
			confirmRestore(receipt);
		} else {
			log.debug("onStartRestore getPurchases result fail");
			onFail(3, 1, "getPurchases_fail");
		}
	}

	@Override
	protected void onPostRestore() {
	}
}
