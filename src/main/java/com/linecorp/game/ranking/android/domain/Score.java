/*
 * Mutable bean for one score record: scoreBest, curScoreBest and prevScoreBest doubles, an int
 * factor and a long lastUpdate, each read and written through a plain getter and setter.
 */
package com.linecorp.game.ranking.android.domain;

public class Score {

    /**
     * These are primitive doubles, so an unset score reads as 0.0 rather than null, unlike the
     * boxed Double in ScoreWithId.
     */
    private double scoreBest;

    private double curScoreBest;

    private double prevScoreBest;

    private int factor;

    private long lastUpdate;

    public Score() {
    }

    public double getScoreBest() {
        return scoreBest;
    }

    public void setScoreBest(final double scoreBest) {
        this.scoreBest = scoreBest;
    }

    public double getCurScoreBest() {
        return curScoreBest;
    }

    public void setCurScoreBest(final double curScoreBest) {
        this.curScoreBest = curScoreBest;
    }

    public double getPrevScoreBest() {
        return prevScoreBest;
    }

    public void setPrevScoreBest(final double prevScoreBest) {
        this.prevScoreBest = prevScoreBest;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(final int factor) {
        this.factor = factor;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(final long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
