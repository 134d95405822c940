/*
 * Binds to the Play billing service and runs each billing call against the bound
 * IInAppBillingService. startSetup binds once and queues listeners until onServiceConnected checks
 * v3 support; finishSetup then hands the one result to every queued listener, and unbinds on
 * failure so a later startSetup binds again. Queries and consume go straight to the service, and
 * service() turns a missing connection into a RemoteException. A purchase stores its listener and
 * item type in launchPurchaseFlow, and the listener is taken once by handleActivityResult or
 * EndPurchaseFlow. Shared fields are guarded by locking the helper, and listeners are called after
 * that lock is released.
 */
package jp.quatenex.common.android.billing.google.iab3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.billing.commons.BillingLog;

import org.json.JSONException;

/**
 * Google Play 결제 서비스 (IInAppBillingService, in-app billing v3) 와 통신합니다.
 * 서비스 연결 (setup), 결제 지원 확인, 상품 정보와 보유 구매 조회, consume, 그리고 구매 flow
 * (buy intent 로 구매 Activity 를 띄우고, 그 결과를 handleActivityResult 로 받아 끝냄) 를 수행합니다.
 */
public class IabHelper {
	private static BillingLog log = new BillingLog("billing_iab3");

	/**
	 * Passed to every service call except the replace-skus buy intent, which uses
	 * API_VERSION_REPLACE_SKUS.
	 */
	private static final int API_VERSION = 3;
	// oldSkus 를 바꾸는 구독 구매 (upgrade / downgrade) 의 API 버전
	private static final int API_VERSION_REPLACE_SKUS = 5;
	/**
	 * Key of the response code in both the service's reply bundles and the purchase Activity's
	 * result intent.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context mContext;
	// setup 이 끝나기 전에 불린 startSetup 의 listener 들. 모두 같은 결과를 받습니다.
	private final List<OnIabSetupFinishedListener> mSetupListeners = new ArrayList<OnIabSetupFinishedListener>();
	/**
	 * Non-null from the start of a bind until unbind. Its identity lets onServiceConnected tell
	 * the current connection from one that was disposed or replaced.
	 */
	private ServiceConnection mServiceConn = null;
	/**
	 * Set only in onServiceConnected for the current connection; cleared on disconnect and in
	 * unbind.
	 */
	private IInAppBillingService mService = null;
	/**
	 * True only after a successful v3 check; reset on disconnect and in unbind, so the next
	 * startSetup does not answer "already done".
	 */
	private boolean mSetupDone = false;

	// 진행중인 구매 flow
	private OnIabPurchaseFinishedListener mPurchaseListener = null;
	/**
	 * Item type recorded at launch, because handleActivityResult needs it to build the Purchase
	 * and does not read it from the result intent.
	 */
	private String mPurchasingItemType;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(SimplePurchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		// Keeps the application context, so the helper does not hold on to the Activity that
		// created it.
		mContext = context.getApplicationContext();
	}

	public synchronized boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Google Play 결제 서비스에 연결하고 v3 지원 여부를 확인합니다. 결과는 listener 에 전달됩니다.
	 * 연결 중에 다시 불리면 새로 연결하지 않고, 그 listener 도 같은 결과를 받습니다.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		// Stays null when setup is already done; the listener is then answered after the lock is
		// released, without binding again.
		ServiceConnection connection;
		synchronized (this) {
			if (mSetupDone) {
				connection = null;
			} else {
				// The listener is queued before the pending-connection check, so a caller that
				// arrives during a bind still gets that bind's result.
				mSetupListeners.add(listener);
				if (mServiceConn != null) {
					return; // 연결 중: 그 결과를 함께 받습니다
				}
				connection = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						log.debug("billing service connected");
						synchronized (IabHelper.this) {
							// Ignores a callback from a connection that dispose or a failed setup
							// has already dropped, so it cannot set mService after the fact.
							if (mServiceConn != this) {
								return; // dispose 된 연결
							}
							mService = IInAppBillingService.Stub.asInterface(service);
						}
						int response;
						try {
							// Runs outside the lock; service() reads the mService assigned just
							// above.
							response = isBillingSupported(API_VERSION);
						} catch (RemoteException e) {
							log.error("isBillingSupported", e);
							// -1001 is the code this class uses for remote exceptions in every
							// path.
							response = -1001;
						}
						// Any non-zero response fails setup, and finishSetup unbinds.
						finishSetup(new IabResult(response, response == 0 ? "Setup successful." : "Billing v3 is not available."));
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						log.debug("billing service disconnected");
						synchronized (IabHelper.this) {
							// mServiceConn is kept, so a later startSetup only queues its
							// listener; the result comes when the system calls onServiceConnected
							// again on this same connection.
							mService = null;
							mSetupDone = false;
						}
					}
				};
				mServiceConn = connection;
			}
		}
		if (connection == null) {
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(0, "Setup already done."));
			}
			return;
		}

		// Explicit package on the bind intent, so only the Play Store's billing service can answer
		// it.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false, finishSetup reports code 3 to every queued listener, and
		// unbind clears mServiceConn so the next startSetup retries.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			finishSetup(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	private void finishSetup(IabResult result) {
		log.debug("setup finished " + result);
		List<OnIabSetupFinishedListener> listeners;
		synchronized (this) {
			// On failure, unbind resets the connection fields so the next startSetup builds a new
			// connection.
			if (result.isSuccess()) {
				mSetupDone = true;
			} else {
				unbind(); // 다음 startSetup 에서 다시 연결
			}
			// Copies then clears under the lock, so each listener is called once and none is
			// called while the lock is held.
			listeners = new ArrayList<OnIabSetupFinishedListener>(mSetupListeners);
			mSetupListeners.clear();
		}
		for (OnIabSetupFinishedListener listener : listeners) {
			if (listener != null) {
				listener.onIabSetupFinished(result);
			}
		}
	}

	/**
	 * Queued setup listeners and any pending purchase listener are dropped without being called; a
	 * later handleActivityResult finds no listener to report to.
	 */
	public synchronized void dispose() {
		log.debug("dispose");
		unbind();
		mSetupListeners.clear();
		mPurchaseListener = null;
	}

	private void unbind() {
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				log.debug("billing service not bound");
			}
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
	}

	/**
	 * Turning a missing connection into RemoteException lets each caller's existing
	 * RemoteException handling report it: -1001 in setup, sku query and purchase, IabException in
	 * queryInventory and consume.
	 */
	private synchronized IInAppBillingService service() throws RemoteException {
		if (mService == null) {
			throw new RemoteException("billing service is not connected");
		}
		return mService;
	}

	private static int responseCode(Bundle bundle) {
		// A null bundle gives -1002. A bundle without the key gives 0 from getInt, which callers
		// read as success.
		return bundle == null ? -1002 : bundle.getInt(RESPONSE_CODE);
	}

	public int isBillingSupported(int apiVersion) throws RemoteException {
		// Always checks the "inapp" type, whatever apiVersion is given.
		return service().isBillingSupported(apiVersion, mContext.getPackageName(), "inapp");
	}

	/**
	 * itemType ("inapp" / "subs") 의 상품 정보를 조회합니다. Google Play 가 모르는 상품은 결과에 없습니다.
	 */
	public SkuDetailResult querySkuDetails(String itemType, ArrayList<String> skus) {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		try {
			Bundle details = service().getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
			int response = responseCode(details);
			// A non-zero code returns a result with that code and an empty detail list.
			if (response != 0) {
				log.debug("querySkuDetails response " + response);
				return new SkuDetailResult(response, "getSkuDetails fail");
			}
			SkuDetailResult result = new SkuDetailResult(0, "OK");
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			// A missing DETAILS_LIST gives success with an empty list. One unparsable entry
			// discards the whole list and returns -1002.
			for (int i = 0; list != null && i < list.size(); i++) {
				result.getSkuDetailList().add(new SkuDetails(itemType, list.get(i)));
			}
			return result;
		} catch (RemoteException e) {
			log.error("querySkuDetails", e);
			return new SkuDetailResult(-1001, "Remote exception while querying sku details.");
		} catch (JSONException e) {
			log.error("querySkuDetails", e);
			return new SkuDetailResult(-1002, "Bad sku details.");
		}
	}

	/**
	 * itemType 의 보유 구매 목록을 조회합니다 (continuation token 을 따라 모두).
	 */
	public GetPurchaseResult queryInventory(String itemType) throws IabException {
		GetPurchaseResult result = new GetPurchaseResult();
		String continuationToken = null;
		try {
			do {
				Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
				// The code is overwritten on each page. On a failed page the result is returned
				// with the purchases of earlier pages still in its list.
				result.setResponseCode(responseCode(owned));
				if (!result.isSuccessed()) {
					log.debug("queryInventory response " + result.getResponseCode());
					return result;
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; dataList != null && i < dataList.size(); i++) {
					// The two lists are read index by index, so the signature list must be at
					// least as long as the data list.
					result.getPurchaseList().add(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
				}
				// A null token ends the loop. Example: a first page that returns a token followed
				// by a page without one makes two getPurchases calls.
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);
		} catch (RemoteException e) {
			throw new IabException("Remote exception while querying purchases: " + e);
		} catch (JSONException e) {
			throw new IabException("Bad purchase data: " + e);
		}
		return result;
	}

	/**
	 * 구매를 consume 하고 Google Play 의 response code 를 돌려줍니다.
	 */
	public int consume(SimplePurchase purchase) throws IabException {
		log.debug("consume " + purchase.mSku);
		try {
			// Returns the raw service code; consumeAsync maps 0 to success and anything else to an
			// error result.
			return service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
		} catch (RemoteException e) {
			throw new IabException("Remote exception while consuming " + purchase.mSku + ": " + e);
		}
	}

	public void consumeAsync(final SimplePurchase purchase, final OnConsumeFinishedListener listener) {
		// Each call starts its own thread, and the listener runs on that worker thread, not the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = consume(purchase);
					result = new IabResult(response, response == 0 ? "Successful consume" : "Error consuming");
				} catch (IabException e) {
					log.error("consumeAsync", e);
					// An IabException, including "not connected", is reported as -1001 with its
					// message.
					result = new IabResult(-1001, e.getMessage());
				}
				if (listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		}, "IabConsume").start();
	}

	/**
	 * Google Play 의 buy intent 로 구매 Activity 를 띄웁니다. 결과는 act 의 onActivityResult 에서
	 * handleActivityResult 로 넘겨져 listener 에 전달됩니다.
	 */
	public void launchPurchaseFlow(Activity act, List<String> oldSkus, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		log.debug("launchPurchaseFlow " + sku + " " + itemType);
		synchronized (this) {
			// Replaces any earlier pending listener without calling it. Every failure below
			// reaches the new listener through EndPurchaseFlow.
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
		}
		try {
			Bundle buy;
			// With no old skus this is a plain buy. Otherwise the replace call at API 5 swaps the
			// old subscriptions for sku.
			if (oldSkus == null || oldSkus.isEmpty()) {
				buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			} else {
				buy = service().getBuyIntentToReplaceSkus(API_VERSION_REPLACE_SKUS, mContext.getPackageName(), oldSkus, sku,
						itemType, extraData);
			}
			int response = responseCode(buy);
			if (response != 0) {
				EndPurchaseFlow(new IabResult(response, "Unable to buy item"));
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// The purchase screen's result comes back to act.onActivityResult with this
			// requestCode, and that code must pass it on to handleActivityResult.
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			log.error("launchPurchaseFlow", e);
			EndPurchaseFlow(new IabResult(-1001, "Remote exception while starting purchase flow"));
		} catch (IntentSender.SendIntentException e) {
			log.error("launchPurchaseFlow", e);
			EndPurchaseFlow(new IabResult(-1004, "Failed to send intent."));
		}
	}

	/**
	 * 구매 Activity 의 결과 (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE) 로 구매 flow 를 끝냅니다.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read without a null check, so callers must pass a non-null intent. A missing
		// RESPONSE_CODE reads as 0.
		int response = data.getIntExtra(RESPONSE_CODE, 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		log.debug("handleActivityResult resultCode:" + resultCode + " response:" + response);
		// The service code is checked before the Activity result code. Example: RESULT_CANCELED
		// with response 0 gives code 1 "User canceled", while RESULT_CANCELED with response 7
		// gives code 7.
		if (response != 0) {
			EndPurchaseFlow(new IabResult(response, "Problem purchasing item."));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			EndPurchaseFlow(new IabResult(1, "User canceled."));
		} else if (resultCode != Activity.RESULT_OK) {
			EndPurchaseFlow(new IabResult(-1006, "Unknown purchase response."));
		} else if (purchaseData == null || signature == null) {
			EndPurchaseFlow(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"));
		} else {
			Purchase purchase;
			try {
				// The purchase is parsed with the item type stored by launchPurchaseFlow.
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
			} catch (JSONException e) {
				log.error("handleActivityResult", e);
				EndPurchaseFlow(new IabResult(-1002, "Failed to parse purchase data."));
				return;
			}
			// Only this path hands a Purchase to the listener. Taking the listener makes the flow
			// report once.
			OnIabPurchaseFinishedListener listener = takePurchaseListener();
			if (listener != null) {
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			}
		}
	}

	/**
	 * Public, so callers can end a pending flow with their own result; the listener receives a
	 * null purchase.
	 */
	public void EndPurchaseFlow(IabResult result) {
		log.debug("EndPurchaseFlow " + result);
		OnIabPurchaseFinishedListener listener = takePurchaseListener();
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * Reads and clears under the lock, so two racing ends report only once.
	 */
	private synchronized OnIabPurchaseFinishedListener takePurchaseListener() {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		return listener;
	}
}
