/*
 * A txid, contentId and toUser string; typeToken names the implementing class for readers that
 * build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGSendPresentModel {

    public abstract String txid();

    public abstract String contentId();

    public abstract String toUser();

    public static Type typeToken() {
        return AutoValue_LGSendPresentModel.class;
    }
}
