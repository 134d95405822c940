package com.linecorp.game.ranking.android.domain;

/**
 * The profile of a user in a ranking with the user's best score.
 */
public class RankProfileWithScore extends RankProfile {
    private Double curScoreBest;

    public RankProfileWithScore(RankProfile profile, double curScoreBest) {
        super(profile.getMid(), profile.getDisplayName(), profile.getPictureUrl(), profile.getStatusMessage());
        this.curScoreBest = curScoreBest;
    }

    public Double getCurScoreBest() {
        return curScoreBest;
    }

    public void setCurScoreBest(Double curScoreBest) {
        this.curScoreBest = curScoreBest;
    }
}
