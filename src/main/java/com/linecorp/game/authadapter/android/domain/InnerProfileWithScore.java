package com.linecorp.game.authadapter.android.domain;

/**
 * A LINE profile with its best score.
 */
public abstract class InnerProfileWithScore {

    public abstract String displayName();

    public abstract String mid();

    public abstract String pictureUrl();

    public abstract String statusMessage();

    public abstract Double curScoreBest();
}
