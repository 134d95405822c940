/*
 * Sorted-score request of a txid, factor, start and count; typeToken names the implementing class,
 * and there is no create method.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGGetSortedScoreModel {

    public abstract String txid();

    public abstract Integer factor();

    public abstract Integer start();

    public abstract Integer count();

    public static Type typeToken() {
        return AutoValue_LGGetSortedScoreModel.class;
    }
}
