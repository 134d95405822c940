/*
 * Response extending ResBase whose HasData payload is a list of RankingMetaInfo, plus a separate
 * cacheInterval integer that stays zero when never set.
 */
package com.linecorp.game.ranking.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ResBase;

import java.util.List;

public class ResGetRankingMetaInfo extends ResBase implements HasData<List<RankingMetaInfo>> {

    private List<RankingMetaInfo> data;

    private int cacheInterval;

    public ResGetRankingMetaInfo() {
    }

    @Override
    public List<RankingMetaInfo> getData() {
        return data;
    }

    public void setData(final List<RankingMetaInfo> data) {
        this.data = data;
    }

    public int getCacheInterval() {
        return cacheInterval;
    }

    public void setCacheInterval(final int cacheInterval) {
        this.cacheInterval = cacheInterval;
    }

    @Override
    public String toString() {
        // The helper is given no fields, so this yields only the simple class name with empty
        // braces and leaves out data and cacheInterval.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

}
