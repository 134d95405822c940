/*
 * Mutable holder of three ranking metadata numbers, factor, factorType and reservedResetTimestamp,
 * all Double and null until set; InnerResGetRankingMetaInfo carries a list of them.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.common.base.MoreObjects;

public class InnerRankingMetaInfo
{

    // *****************************************************************
    // * FILEDS
    // *****************************************************************

    private Double factor;
    private Double factorType;
    /**
     * Held as Double, which stores whole numbers exactly only up to 2^53, so a larger integer
     * timestamp would lose its low digits.
     */
    private Double reservedResetTimestamp;

    // *****************************************************************
    // * GETTERS & SETTERS
    // *****************************************************************


    public Double getFactor()
    {
        return this.factor;
    }

    public void setFactor(final Double value)
    {
        this.factor = value;
    }

    public Double getFactorType()
    {
        return this.factorType;
    }

    public void setFactorType(final Double value)
    {
        this.factorType = value;
    }

    public Double getReservedResetTimestamp()
    {
        return this.reservedResetTimestamp;
    }

    public void setReservedResetTimestamp(final Double value)
    {
        this.reservedResetTimestamp = value;
    }

    @Override
    public String toString()
    {
        // Prints only InnerRankingMetaInfo{}.
        return MoreObjects.toStringHelper(this).toString();
    }
}
