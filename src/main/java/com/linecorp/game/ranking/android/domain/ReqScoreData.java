package com.linecorp.game.ranking.android.domain;

/**
 * A score of a factor in a put score request.
 */
public class ReqScoreData {
    private int factor;
    private double score;

    public ReqScoreData(int factor, double score) {
        this.factor = factor;
        this.score = score;
    }
}
