/*
 * Acknowledges incoming tracking deeplinks to a server through NetworkManager and queues links
 * that arrive before initialization. sendTrackingLinkAck normalizes a link with
 * validateTrackingDeeplink and adds the collection data as query parameters. It then records the
 * link in the static pendingDeeplink map keyed by trackingId, and sends it only once isInitialized
 * is true. initialize fills the cache and log settings, then sends a stored deferred deeplink, a
 * deferred link fetched on first launch, or an organic link, and flushes anything queued. Failed
 * sends produce an error log and an error callback.
 */
package com.linecorp.games.MarketingTrackingSDK;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linecorp.games.MarketingTrackingSDK.callback.MKTInitializeCallback;
import com.linecorp.games.MarketingTrackingSDK.callback.MKTSendTrackingDeeplinkCallback;
import com.linecorp.games.MarketingTrackingSDK.data.MKTError;
import com.linecorp.games.MarketingTrackingSDK.data.MKTErrorCode;
import com.linecorp.games.MarketingTrackingSDK.data.MKTErrors;
import com.linecorp.games.MarketingTrackingSDK.internal.model.PendingDeeplink;
import com.linecorp.games.MarketingTrackingSDK.internal.network.NetworkManager;
import com.linecorp.games.MarketingTrackingSDK.internal.network.model.NeloLog;
import com.linecorp.pion.promotion.internal.data.DeviceUtil;
import com.linecorp.games.MarketingTrackingSDK.internal.util.JsonUtil;
import com.linecorp.games.MarketingTrackingSDK.internal.util.MKTCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MarketingTrackingManager {
	private static MarketingTrackingManager instance;
	private final String TAG = "MKT_M_Manager";

	private MKTCache mCache;
	private MKTInitializeCallback mInitializeCallback;
	private MKTSendTrackingDeeplinkCallback mSendTrackingDeeplinkCallback;
	private NeloLog mNeloLog;
	private String mPhase;
	private Map<String, Object> mCollectionData;


	/**
	 * Set true near the end of initialize; sendTrackingLinkAck checks it to choose between
	 * queueing and sending, and initialize uses it to reject a second call.
	 */
	private volatile AtomicBoolean isInitialized = new AtomicBoolean(false);
	/**
	 * Static and keyed by trackingId, so all organic links share the key "ORGANIC" and a later one
	 * replaces an earlier queued one.
	 */
	private static Map<String, PendingDeeplink> pendingDeeplink = new ConcurrentHashMap<String, PendingDeeplink>();

	public MarketingTrackingManager() {
	}

	public static MarketingTrackingManager getInstance() {
		if (null == instance) {
			instance = new MarketingTrackingManager();
		}
		return instance;
	}

	public void initialize(final Context context,
						   final String appId,
						   final String phase,
						   final String userKey,
						   final String appVersion,
						   final Map<String, Object> collectionData,
						   final MKTInitializeCallback initializeCallback,
						   final MKTSendTrackingDeeplinkCallback sendDeeplinkCallback) {
		// A second initialize only reports AlreadyInitiallize to the new callback and changes none
		// of the stored state.
		if (isInitialized.get()) {
			if(initializeCallback != null) initializeCallback.onReceived(new MKTError(MKTErrorCode.AlreadyInitiallize, "already initialized"));
			return;
		}
		if(phase == null) {
			if(initializeCallback != null) initializeCallback.onReceived(new MKTError(MKTErrorCode.InvalidParameter, "phase is empty"));
			return;
		}
		mPhase = phase.toUpperCase();
		// The caller's map is copied, and the two entries put next overwrite any caller keys named
		// appVersion or MKTVersion.
		this.mCollectionData = new HashMap<>(collectionData);
		this.mCollectionData.put("appVersion", appVersion);
		this.mCollectionData.put("MKTVersion", MarketingTracking.SDK_VERSION);
		this.mInitializeCallback = initializeCallback;
		this.mSendTrackingDeeplinkCallback = sendDeeplinkCallback;

		mNeloLog = NeloLog.builder().appId(appId)
				.appVersion(appVersion)
				.projectName(MarketingTracking.NELO_PROJECT_NAME)
				.projectVersion(MarketingTracking.NELO_PROJECT_VERSION)
				.logType(MarketingTracking.NELO_LOG_TYPE)
				.platformVersion(Build.VERSION.RELEASE)
				.model(DeviceUtil.getInstance().getDeviceModel())
				.build();

		mCache = MKTCache.getInstance();
		mCache.setAppId(context, appId);
		mCache.setUserKey(userKey);
		mCache.setAppVersion(context, appVersion);


		final String deferredDeeplink = mCache.getDeferredDeeplink(context);
		boolean isGetDeferredLink = false;
		final boolean isShouldSendInstallLog = mCache.isShouldSendInstallLog(context);

		// Stored deferred link case: isInitialized is still false, so sendTrackingLinkAck only
		// queues the link. It is cleared from the cache so it is not replayed. Because the queue
		// is then not empty, the flush after isInitialized.set(true) sends it without an extra
		// organic link.
		if (isShouldSendInstallLog && deferredDeeplink != null && !deferredDeeplink.isEmpty()) {
			sendTrackingLinkAck(context, Uri.parse(deferredDeeplink));
			mCache.setDeferredDeeplink(context, "");
		} else {
			// First launch case: the flag is cleared first so later launches skip this branch; the
			// listener then sends the fetched link or an organic one and flushes the queue itself.
			if (mCache.isFirstLaunch(context)) {
				mCache.setFirstLaunch(context, false);
				isGetDeferredLink = true;

				NetworkManager.OnNetworkResultListener<String> listener = new NetworkManager.OnNetworkResultListener<String>() {
					@Override
					public void onResult(String deferredLink) {
						if(deferredLink != null) {
							Log.d(TAG, String.format("deferred link found : [%s]",deferredLink));
							sendTrackingLinkAck(context, Uri.parse(deferredLink));
						} else {
							sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
						}
						flushPendingDeeplink(context);
					}

					@Override
					public void onFail(Exception e) {
						Log.d(TAG, "deferred link not found");
						sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
						flushPendingDeeplink(context);
					}
				};
				NetworkManager.getInstance().getDeferredDeeplink(context, mPhase, mCache, listener);

			}
		}

		isInitialized.set(true);
		if(mInitializeCallback != null) mInitializeCallback.onReceived(null);
		// On the first-launch path the listener handles sending and flushing, so nothing more is
		// done here.
		if(isGetDeferredLink) return;

		// pending deeplink(delivery tracking link before initialized)
		// send organic if not pending
		if(pendingDeeplink.isEmpty()) {
			// An organic link is sent only when nothing was queued, so a launch with no early link
			// still sends one organic acknowledgement.
			sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
		}
		flushPendingDeeplink(context);
	}

	public void sendTrackingLinkAck(final Context context, final Uri deeplink) {
		if(deeplink == null) {
			Log.e(TAG, "deeplink is null");
			return;
		}
		Log.d(TAG, String.format("get deeplink : [%s]",deeplink.toString()));
		Uri finalDeeplink = null;
		// After normalizing, the link always carries a trackingId, because each branch of
		// validateTrackingDeeplink either keeps, appends or sets one.
		finalDeeplink = appendCollectionData(validateTrackingDeeplink(deeplink));

		Log.d(TAG, String.format("Add tracking link : [%s]",finalDeeplink.toString()));

		final Uri fDeeplink = finalDeeplink;

		String trackingId = finalDeeplink.getQueryParameter("trackingId");
		pendingDeeplink.put(trackingId, PendingDeeplink.builder().deeplink(finalDeeplink).isPending(true).build());
		// Before initialization the link stays queued for flushPendingDeeplink; afterwards it is
		// marked as not pending and posted at once.
		if (!isInitialized.get()) {
			pendingDeeplink.get(trackingId).setPending(true);
			Log.d(TAG, "Not Initialized" );
			return;
		} else {
			pendingDeeplink.get(trackingId).setPending(false);
		}

		NetworkManager.OnNetworkResultListener<String> listener = new NetworkManager.OnNetworkResultListener<String>() {

			@Override
			public void onResult(String trackingDeeplinkResponse) {
				mCache.setTrackingId(fDeeplink.getQueryParameter("trackingId"));
				mCache.setTrackingLinkId(fDeeplink.getQueryParameter("trackingLinkId"));
				pendingDeeplink.remove(fDeeplink.getQueryParameter("trackingId"));
				if(mSendTrackingDeeplinkCallback != null) {
					try {
						// The response body is parsed as a JSON object into a map; a parse
						// failure, or any throw from the callback itself, goes to the error path
						// with STATUS_INVALID_TRACKING_LINK_RESPONSE.
						mSendTrackingDeeplinkCallback.onReceived(JsonUtil.jsonToMap(new JSONObject(trackingDeeplinkResponse)), null);
					} catch (Throwable e) {
						onReceiveSendDeeplinkError(fDeeplink.toString(),e, MKTErrors.STATUS_INVALID_TRACKING_LINK_RESPONSE);
					}
				}
			}

			@Override
			public void onFail(Exception e) {
				onReceiveSendDeeplinkError(fDeeplink.toString(),e, MKTErrors.STATUS_INVALID_TRACKING_LINK);
			}
		};

		NetworkManager.getInstance().sendTrackingDeeplink(context, mPhase, mCache, fDeeplink, listener);
	}

	public Uri validateTrackingDeeplink(Uri deeplink) {
		// An https link counts only if it matches the click path: a path ending in
		// /tracking/v1.0/link/abc/xyz/click gives trackingLinkId "xyz" (group 3), plus a new
		// random UUID as trackingId.
		if ("https".equals(deeplink.getScheme())) {
			Pattern urlPattern = Pattern.compile("(.*?)/tracking/v1.0/link/(.*?)/(.*?)/click");
			Matcher matcher = urlPattern.matcher(deeplink.toString());
			if(matcher.find() == true) {
				String trackingLinkId = matcher.group(3);
				String trackingId = UUID.randomUUID().toString();
				return deeplink.buildUpon().appendQueryParameter("trackingLinkId", trackingLinkId).appendQueryParameter("trackingId", trackingId).build();
			} else {
				return makeOrganicTrackingLink(deeplink.toString());
			}
		} else if (deeplink.getQueryParameterNames().contains("trackingId") && deeplink.getQueryParameterNames().contains("trackingLinkId")) {
			// A non-https link that already carries both ids is passed through unchanged, and its
			// ids are not regenerated.
			return deeplink;
		} else {
			Log.d(TAG, String.format("Not Line Game Platform Tracking Link uri :%s from deeplink",deeplink.toString()));
			return makeOrganicTrackingLink(deeplink.toString());
		}
	}

	public Uri appendCollectionData(Uri deeplink) {
		if(mCollectionData == null) return deeplink;
		Uri.Builder temp = deeplink.buildUpon();
		for(Iterator<String> iter = mCollectionData.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			temp.appendQueryParameter(key, mCollectionData.get(key).toString());
		}
		return temp.build();
	}


	public Uri makeOrganicTrackingLink(String originalDeeplink) {
		// The result has no scheme or host, only a query such as
		// ?trackingId=ORGANIC&trackingLinkId=ORGANIC&source= for an empty original.
		Uri uri = new Uri.Builder().appendQueryParameter("trackingId", "ORGANIC")
				.appendQueryParameter("trackingLinkId", "ORGANIC")
				.appendQueryParameter("source", originalDeeplink)
				.build();
		return uri;
	}

	private void flushPendingDeeplink(Context context) {
		// Iterates over a copy because sendTrackingLinkAck puts entries into the live map during
		// the loop; the copy fixes which entries are visited.
		for (Map.Entry<String, PendingDeeplink> entry : new HashMap<>(pendingDeeplink).entrySet()) {
			PendingDeeplink p = entry.getValue();
			Log.d(TAG, "tracking link exist sending after initialized! " + p.isPending());
			if (p.isPending())
				sendTrackingLinkAck(context, p.getDeeplink());
		}
		// Clearing afterwards also drops the entries that the resends just put back, so a later
		// success finds nothing left to remove.
		pendingDeeplink.clear();
	}

	private void onReceiveSendDeeplinkError(final String deeplink, final Throwable e, final MKTError error) {
		NetworkManager.getInstance().sendNeloLog(mPhase, mNeloLog, NeloLog.Level.ERROR.toString(),
				error.getCode().getValue(),
				error.getMessage() + " ( " + deeplink + " : Exception : " + e + " ) ", null);

		// The callback gets an empty map along with the error, so callers tell failures apart by
		// the error argument.
		if(mSendTrackingDeeplinkCallback != null) mSendTrackingDeeplinkCallback.onReceived(new HashMap<String, Object>(), error);
	}

}
