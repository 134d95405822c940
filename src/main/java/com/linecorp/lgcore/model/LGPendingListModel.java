/*
 * A txid with boxed startIdx and count; typeToken names the implementing class for readers that
 * build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGPendingListModel {

    public abstract String txid();

    public abstract Integer startIdx();

    public abstract Integer count();

    public static Type typeToken() {
        return AutoValue_LGPendingListModel.class;
    }
}
