/*
 * Pairs a boxed Double score with a mid string; the score is reached through getCurScoreBest and
 * setCurScoreBest and stays null until that setter runs.
 */
package com.linecorp.game.ranking.android.domain;

public class ScoreWithId {

    private Double score;

    private String mid;

    public ScoreWithId() {
    }

    public Double getCurScoreBest() {
        return score;
    }

    public void setCurScoreBest(final double curScoreBest) {
        this.score = curScoreBest;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }
}
