package com.linecorp.game.ranking.android.domain;

/**
 * The parameter of a sorted scores request: the factor and the LINE access token.
 */
public class ReqFactorWithToken {
    private int factor;
    private String token;

    public ReqFactorWithToken(int factor, String token) {
        this.factor = factor;
        this.token = token;
    }
}
