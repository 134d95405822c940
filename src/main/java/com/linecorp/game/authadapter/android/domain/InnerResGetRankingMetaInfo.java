/*
 * Response envelope whose data is a list of InnerRankingMetaInfo, plus a cacheInterval number;
 * status fields come from InnerResBase and HasData exposes the list through getData.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;
import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

public class InnerResGetRankingMetaInfo extends InnerResBase implements HasData<List<InnerRankingMetaInfo>>
{

    // *****************************************************************
    // * FILEDS
    // *****************************************************************

    private List<InnerRankingMetaInfo> data;
    /**
     * Double with no default, so it reads null until setCacheInterval runs.
     */
    private Double cacheInterval;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************

    @Override
    public List<InnerRankingMetaInfo> getData()
    {
        // Returns the stored list reference itself, or null when setData was never called.
        return this.data;
    }

    public void setData(final List<InnerRankingMetaInfo> value)
    {
        this.data = value;
    }

    public Double getCacheInterval()
    {
        return this.cacheInterval;
    }

    public void setCacheInterval(final Double cacheInterval)
    {
        this.cacheInterval = cacheInterval;
    }


    // *****************************************************************
    // * OVERRIDES
    // *****************************************************************

    @Override
    public String toString()
    {
        // Shows only the class name, not the list or the interval.
        return MoreObjects.toStringHelper(this).toString();
    }
}
