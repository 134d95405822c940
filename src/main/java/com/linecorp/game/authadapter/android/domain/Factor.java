package com.linecorp.game.authadapter.android.domain;

/**
 * A ranking factor of a score request.
 */
public class Factor {
    private Integer factor;

    public Factor(Integer factor) {
        this.factor = factor;
    }

    public Integer getFactor() {
        return factor;
    }
}
