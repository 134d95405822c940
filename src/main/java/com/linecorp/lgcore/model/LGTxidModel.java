/*
 * Holds only a txid; typeToken names its implementing class.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGTxidModel {

    public abstract String txid();

    public static Type typeToken() {
        return AutoValue_LGTxidModel.class;
    }
}
