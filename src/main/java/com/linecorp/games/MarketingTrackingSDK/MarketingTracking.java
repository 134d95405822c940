/*
 * Constants shared across the tracking SDK: the device API level as a string (SDK_INT 30 becomes
 * "30"), the SDK version, project and log-type names used when logging, and the cache directory
 * name.
 */
package com.linecorp.games.MarketingTrackingSDK;

import android.os.Build;

public class MarketingTracking {
	/** Android platform version */
	public final static String ANDROID_PLATFORM_VERSION = Integer.toString(Build.VERSION.SDK_INT);
	/** MKT Marketing Tracking SDK version */
	public final static String SDK_VERSION = "0.0.1";
	private final static String SDK_PROJECT_PREFIX = "PromotionSDK-AOS-";
	/**
	 * Resolves to "PromotionSDK-AOS-0.0.1" by joining the private prefix with SDK_VERSION.
	 */
	public final static String SDK_RROJECT_VERSION = SDK_PROJECT_PREFIX + SDK_VERSION;


	public final static String NELO_PROJECT_VERSION = "MarketingTrackingSDK-Android-0.0.1";
	public final static String NELO_PROJECT_NAME = "PION";
	public final static String NELO_LOG_TYPE = "MarketingTrackingSDK-Android";
	public final static String CACHING_DIRECTORY = "promo_cache";


}
