/*
 * Storage contract for promotion display records: looked up by promotion and trigger, pruned of
 * records received before a given time, or cleared.
 */
package com.linecorp.pion.promotion.internal.dao;

import com.linecorp.pion.promotion.internal.model.PromotionData;

public interface WebViewDao {
    void insertPromotionData(PromotionData payload);

    PromotionData selectPromotionData(String promotion, String trigger);

    void updatePromotionData(PromotionData payload);

    void deletePrevPromotionDataByTime(Long receivedAt);

    void truncate();
}
