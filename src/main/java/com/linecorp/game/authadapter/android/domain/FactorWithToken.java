package com.linecorp.game.authadapter.android.domain;

/**
 * The parameter of a sorted scores request: the factor, the LINE access token and the page (0-based start, size).
 */
public class FactorWithToken {
    private Integer factor;
    private String token;
    private int start;
    private int size;

    public FactorWithToken(Integer factor, String token, int start, int size) {
        this.factor = factor;
        this.token = token;
        this.start = start;
        this.size = size;
    }
}
