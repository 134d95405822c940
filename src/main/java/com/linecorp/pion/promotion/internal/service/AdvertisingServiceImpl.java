/*
 * Fetches the device's advertising identifier asynchronously and hands it to the caller's callback
 * wrapped in a Result. The single instance is created by the JVM when the nested Holder class is
 * first loaded, which happens on the first getInstance call.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.util.PromotionAdvertisingId;

public final class AdvertisingServiceImpl implements AdvertisingService {
    public static AdvertisingService getInstance() {
        return AdvertisingServiceImpl.Holder.INSTANCE;
    }


    private AdvertisingServiceImpl() {
    }


    @Override
    public void getAdvertisingId(final Context context, final ResultCallback<String> callback) {
        // The callback runs from the listener, so the caller gets its answer whenever the lookup
        // finishes, not when this method returns.
        PromotionAdvertisingId.getASIdentifierAsyc(context, new PromotionAdvertisingId.OnAdInfoListener<String>() {
            @Override
            public void onResult(final String result) {
                // success is true only for a non-empty string. An empty result still becomes a
                // Result carrying the empty param, but it is marked as failed.
                callback.callback(Result.<String>builder()
                        .param(result)
                        .success(!result.isEmpty())
                        .build());
            }
        });
    }

    private static class Holder {
        private static final AdvertisingServiceImpl INSTANCE = new AdvertisingServiceImpl();
    }
}
