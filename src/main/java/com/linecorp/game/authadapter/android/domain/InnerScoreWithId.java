package com.linecorp.game.authadapter.android.domain;

/**
 * A score of a user in the sorted scores of the merge request.
 */
public class InnerScoreWithId {
    private Double score;
    private String mid;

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
