/*
 * Looks up the advertising id for a context and hands it to a ResultCallback instead of returning
 * it.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

import com.linecorp.pion.promotion.internal.callback.ResultCallback;

public interface AdvertisingService {
    void getAdvertisingId(Context context, ResultCallback<String> callback);
}
