/*
 * Read-only view of a txid and presentId; typeToken returns the implementing class for readers
 * that build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGAcceptPresentModel {

    public abstract String txid();

    public abstract String presentId();

    public static Type typeToken() {
        return AutoValue_LGAcceptPresentModel.class;
    }
}
