/*
 * Stores the advertising id for a context.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;

public interface PromotionCacheInterface {
    void setAdid(Context context, String adid);
}
