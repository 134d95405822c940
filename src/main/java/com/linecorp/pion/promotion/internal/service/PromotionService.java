/*
 * Declares the promotion service contract. An asynchronous initialize returns a Promise of a void
 * Result, and isInitialized reports its state. Two placement-and-language operations report back
 * through a ResultCallback, and every operation takes an Executor and an Android Context.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.PromotionStatus;
import com.linecorp.pion.promotion.internal.callback.ResultCallback;
import com.linecorp.pion.promotion.internal.model.Result;
import com.linecorp.pion.promotion.internal.util.Promise;

import java.util.concurrent.Executor;

public interface PromotionService {
    boolean isInitialized();

    Promise<Result<Void>> initialize(Executor executor, Context context, String appId, String appVersion, String userKey, Promotion.Phase phase);

    void triggerChannel(Executor executor, Context context, String placement, String language, ResultCallback<Void> callback);

    void getPromotionStatus(Executor executor, Context context, String placement, String language, ResultCallback<PromotionStatus> callback);
}
