package com.linecorp.game.ranking.android.domain;

/**
 * A score of a factor as the game gives it to setMyScore.
 */
public class ReqScoreDataWithFactorType {
    private int factor;
    private double score;

    public ReqScoreDataWithFactorType() {
    }

    public int getFactor() {
        return factor;
    }

    public double getScore() {
        return score;
    }
}
