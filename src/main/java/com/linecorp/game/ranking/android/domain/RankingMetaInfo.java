/*
 * Mutable bean holding one ranking entry's factor, factorType and reservedResetTimestamp, with a
 * no-argument constructor and plain accessors so that a list of them can be filled in as
 * ResGetRankingMetaInfo's data.
 */
package com.linecorp.game.ranking.android.domain;

public class RankingMetaInfo {

    private int factor;

    private int factorType;

    private long reservedResetTimestamp;

    public RankingMetaInfo() {}

    public int getFactor() {
        return factor;
    }

    public void setFactor(final int factor) {
        this.factor = factor;
    }

    public int getFactorType() {
        return factorType;
    }

    public void setFactorType(final int factorType) {
        this.factorType = factorType;
    }

    public long getReservedResetTimestamp() {
        return reservedResetTimestamp;
    }

    public void setReservedResetTimestamp(final long reservedResetTimestamp) {
        this.reservedResetTimestamp = reservedResetTimestamp;
    }

}
