/*
 * Controls promotion display: it decides whether a template may show for a trigger and records
 * hiding. It runs a navigation over web view parameters tied to a promise controller, reports the
 * end normally or with an exception, and prunes or clears stored data.
 */
package com.linecorp.pion.promotion.internal.service;

import android.content.Context;

import com.linecorp.pion.promotion.internal.model.Template;
import com.linecorp.pion.promotion.internal.model.WebViewParam;
import com.linecorp.pion.promotion.internal.util.Promise;

import java.util.ArrayList;

public interface WebViewService {
    boolean isExposable(String trigger, Template t);

    void setHide(String trigger, String promotionId);

    void startNavigation(Context context, ArrayList<WebViewParam> param, Promise.PromiseController<?, ?> controller);

    void navigationFinishCallback();

    void navigationFinishCallbackWithException(Exception e);

    void deleteOldWebViewData();

    void clearAllData();
}
