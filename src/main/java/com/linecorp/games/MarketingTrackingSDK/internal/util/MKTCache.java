package com.linecorp.games.MarketingTrackingSDK.internal.util;

import com.linecorp.pion.promotion.internal.util.PromotionCache;

/**
 * The marketing tracking SDK's cache: the promotion SDK's PromotionCache (same preference file and keys), so that
 * the advertising id the promotion SDK stores reaches the tracking calls too.
 */
public class MKTCache extends PromotionCache {
    private static final MKTCache INSTANCE = new MKTCache();

    private MKTCache() {
    }

    public static MKTCache getInstance() {
        return INSTANCE;
    }
}
