package com.linecorp.game.ranking.android.domain;

/**
 * A ranking factor of a get score request.
 */
public class ReqFactor {
    private int factor;

    public ReqFactor() {
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }
}
