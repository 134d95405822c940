/*
 * Keeps per-promotion display state in WebViewDao records keyed by promotion ID and trigger, and
 * launches NavigationActivity to show webview promotions. isExposable records each sighting and
 * answers whether a hide period is in effect, while setHide and setShow start or clear that period
 * and deleteOldWebViewData prunes records. startNavigation keeps the caller's Promise controller
 * in webViewCallback so that navigationFinishCallback or navigationFinishCallbackWithException can
 * later complete the waiting chain. init must supply the DAO before any data method runs.
 */
package com.linecorp.pion.promotion.internal.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.pion.promotion.internal.channel.NavigationActivity;
import com.linecorp.pion.promotion.internal.dao.WebViewDao;
import com.linecorp.pion.promotion.internal.model.PromotionData;
import com.linecorp.pion.promotion.internal.model.Template;
import com.linecorp.pion.promotion.internal.model.WebViewParam;
import com.linecorp.pion.promotion.internal.util.Promise;
import com.linecorp.pion.promotion.internal.util.TimeUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class WebViewServiceImpl implements WebViewService {

    public static WebViewService getInstance() {
        return Holder.INSTANCE;
    }

    private WebViewDao webViewDao;
    /**
     * Holds the controller of the navigation being shown; only the controller from the most recent
     * startNavigation is kept, and clearAllData empties it.
     */
    private final AtomicReference<Promise.PromiseController<?, ?>> webViewCallback;
    private final TimeUtil timeUtil;

    private WebViewServiceImpl()
    {
        webViewCallback = new AtomicReference<>();
        timeUtil = new TimeUtil();
    }

    public void init(WebViewDao webViewDao) {
        this.webViewDao = webViewDao;
    }

    /**
     * Every call writes to the DAO. A first sighting inserts a record with no hide fields and is
     * exposable. Otherwise the record is rewritten with the template, the existing hide fields and
     * the current timestamp, and the promotion is exposable unless notShowUntil is set and
     * isPassedTimestamp reports that it has not passed.
     */
    @Override
    public boolean isExposable(String trigger, Template t) {
        PromotionData promotionData = webViewDao.selectPromotionData(t.getPromotionId(), trigger);
        boolean isExposable;
        if (promotionData == null) {
            PromotionData promotionDataNew = new PromotionData(
                    t,
                    trigger,
                    null,
                    null,
                    timeUtil.getCurrentTimestamp()
            );
            webViewDao.insertPromotionData(promotionDataNew);
            isExposable = true;
        } else {
            PromotionData promotionDataForUpdate = new PromotionData(
                    t,
                    trigger,
                    promotionData.getNotShowClickedAt(),
                    promotionData.getNotShowUntil(),
                    timeUtil.getCurrentTimestamp()
            );
            webViewDao.updatePromotionData(promotionDataForUpdate);

            if (promotionData.getNotShowUntil() == null) {
                isExposable = true;
            } else {
                isExposable = timeUtil.isPassedTimestamp(promotionData.getNotShowUntil());
            }
        }

        return isExposable;
    }

    /**
     * Starts a hide period: notShowUntil is whatever getTimestampAtNextDay returns for the click
     * time, and isExposable reports false until that moment passes. A missing record is created
     * with receivedAt equal to the click time.
     */
    @Override
    public void setHide(String trigger, String promotionId) {
        long clickTimestamp = timeUtil.getCurrentTimestamp();
        long notShowUntil = timeUtil.getTimestampAtNextDay(clickTimestamp);
        PromotionData promotionData = webViewDao.selectPromotionData(promotionId, trigger);

        if (promotionData == null) {
            // Insert data
            PromotionData promotionDataForInsert = PromotionData.builder()
                    .promotion(promotionId) // promotionId
                    .trigger(trigger) // trigger
                    .receivedAt(clickTimestamp)
                    .notShowClickedAt(clickTimestamp)
                    .notShowUntil(notShowUntil)
                    .build();
            webViewDao.insertPromotionData(promotionDataForInsert);
        } else {
            // UpdateData
            promotionData.setNotShowClickedAt(clickTimestamp);
            promotionData.setNotShowUntil(notShowUntil);

            webViewDao.updatePromotionData(promotionData);
        }
    }

    /**
     * Clears any hide period so the next isExposable call returns true; a missing record is
     * created with no hide fields.
     */
    public void setShow(String trigger, String promotionId) {
        long receivedAt = timeUtil.getCurrentTimestamp();
        PromotionData promotionData = webViewDao.selectPromotionData(promotionId, trigger);

        if (promotionData == null) {
            // Insert data
            PromotionData promotionDataForInsert = PromotionData.builder()
                    .promotion(promotionId) // promotionId
                    .trigger(trigger) // trigger
                    .receivedAt(receivedAt)
                    .notShowClickedAt(null)
                    .notShowUntil(null)
                    .build();
            webViewDao.insertPromotionData(promotionDataForInsert);
        } else {
            // UpdateData
            promotionData.setNotShowClickedAt(null);
            promotionData.setNotShowUntil(null);

            webViewDao.updatePromotionData(promotionData);
        }
    }

    /**
     * The controller is stored before the activity starts, so it is in place by the time the
     * activity can report completion. The params travel in a Bundle under "webViewParams", placed
     * under "wrapper", and these are the keys NavigationActivity reads. The transition animation
     * is suppressed only when the context is an Activity, because overridePendingTransition is an
     * Activity method.
     */
    @Override
    public void startNavigation(Context context, ArrayList<WebViewParam> param, Promise.PromiseController<?, ?> controller) {
        webViewCallback.set(controller);

        Intent intent = new Intent(context, NavigationActivity.class);

        Bundle wrapper = new Bundle();
        wrapper.putParcelableArrayList("webViewParams", param);
        intent.putExtra("wrapper", wrapper);

        context.startActivity(intent);

        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void navigationFinishCallback() {
        // Does nothing when no controller is stored, for example after clearAllData.
        Promise.PromiseController<?, ?> callback = webViewCallback.get();
        if (callback != null) {
            callback.resolve();
        }
    }

    @Override
    public void navigationFinishCallbackWithException(Exception e) {
        Promise.PromiseController<?, ?> callback = webViewCallback.get();
        if (callback != null) {
            callback.error(e);
        }
    }

    @Override
    public void deleteOldWebViewData() {
        // The cutoff from getTimestampAtTwoDayAgo is passed to the DAO, which deletes records
        // against it.
        long curr = timeUtil.getCurrentTimestamp();
        long last = timeUtil.getTimestampAtTwoDayAgo(curr);
        webViewDao.deletePrevPromotionDataByTime(last);
    }

    @Override
    public void clearAllData() {
        // Also drops the stored controller, so a later finish callback cannot settle a chain that
        // started before the reset.
        webViewCallback.set(null);
        webViewDao.truncate();
    }

    private static class Holder {
        private static final WebViewServiceImpl INSTANCE = new WebViewServiceImpl();
    }
}
