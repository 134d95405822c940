/*
 * Holds the promotion SDK's shared constants: version strings built from BuildConfig, logging
 * metadata, caching and layout values, and the enums callers use to pick phase, orientation, frame
 * and template.
 */
package com.linecorp.pion.promotion;

import android.os.Build;

/**
 * This class has constants, enumuration for promotion channel
 */
public class Promotion {

    public static final String PROMOTION_VIP_VERSION = "v1";
    /**
     * Concatenates to "PromotionSDK-AOS-" plus the version name, which is "PromotionSDK-AOS-1.6.0"
     * with the current BuildConfig.
     */
    public static final String SDK_RROJECT_VERSION = "PromotionSDK" + "-AOS-" + BuildConfig.VERSION_NAME;
    public static final String SDK_VERSION = BuildConfig.VERSION_NAME;

    private static final String SDK_PROJECT_PREFIX = "PromotionSDK-AOS-";

    //For NELO
    public static final String NELO_PROJECT_NAME = BuildConfig.projectName;
    public static final String NELO_PROJECT_VERSION = BuildConfig.projectVersion;
    public static final String NELO_LOG_TYPE = BuildConfig.logType;
    /**
     * Read once, when the class loads, from the running device's API level, so an API 30 device
     * yields "30".
     */
    public static final String ANDROID_PLATFORM_VERSION = Integer.toString(Build.VERSION.SDK_INT);

    // caching
    public static final String CACHING_DIRECTORY = "promo_cache";
    public static final int RADIUS_IN_DP = 5;
    public static final double WIDTH_HEIGHT_RATIO = 1.4315068493150684;
    public static final double LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.751937984496124;
    /**
     * Evaluates to "Promotion" through getSimpleName.
     */
    public static final String PROMOTION = Promotion.class.getSimpleName();

    public enum Phase { ALPHA, BETA, STAGING, SANDBOX, RELEASE }
    public enum Orientation { PORTRAIT, LANDSCAPE }
    public enum FrameType {POSTER, BOARD, FULL_BOARD}
    public enum TemplateType {FULL_BANNER, BANNER_LIST}
}
