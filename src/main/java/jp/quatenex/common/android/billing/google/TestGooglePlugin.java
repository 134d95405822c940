/*
 * Static helpers for manual testing against the Google plugin: start a one-time purchase, consume
 * every owned in-app purchase, and clear the billing database table. Each call fetches the plugin
 * from PG.GOOGLE when it runs and uses it without a null check.
 */
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.db.BillingDBHelper;
import jp.quatenex.common.android.billing.google.iab3.GetPurchaseResult;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.Purchase;

public class TestGooglePlugin {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	public static void v3Purchase(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		// The item type is fixed to "inapp" and null is passed as the second argument, so this
		// path only starts one-time product purchases.
		plugin.v3Purchase(activity, null, sku, "inapp", requestCode, listener, extraData);
	}
	
	/**
	 * Fetches the owned purchases and consumes each one by SKU and token. A failed or null fetch
	 * and an empty list all just log and return, so nothing is consumed in those cases.
	 */
	public static void getPurchasesAndConsume() {
		log.debug("getPurchasesAndConsume start");
		
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		GetPurchaseResult getPurchaseResult = plugin.getPurchases();
		
		boolean purchaseResult = getPurchaseResult == null ? false : getPurchaseResult.isSuccessed(); 

		if (purchaseResult){
			ArrayList<Purchase> purchases = (ArrayList<Purchase>) getPurchaseResult.getPurchaseList();
			if (purchases == null || purchases.size() == 0) {
				log.debug("getPurchasesAndConsume list 0");
				return ;
			}

			for (Purchase purchase : purchases) {
				plugin.consumePurchase(purchase.getSku(), purchase.getToken());
			}
		} else {
			log.debug("getPurchasesAndConsume result fail");
		}
	}
	
	/**
	 * Deletes through a new BillingDBHelper built on the given context; what deleteTable removes
	 * is decided by that helper.
	 */
	public static void clearLogData(Context context) {
		BillingDBHelper dbHelper = new BillingDBHelper(context);
		dbHelper.deleteTable();
	}
}
