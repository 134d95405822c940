/*
 * Bundles a txid, start, display, factor, contentId and verifyToken; typeToken names the
 * implementing class for readers that build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGUserDefaultInfoModel {

    public abstract String txid();

    public abstract Integer start();

    public abstract Integer display();

    public abstract Integer factor();

    public abstract String contentId();

    public abstract String verifyToken();

    public static Type typeToken() {
        return AutoValue_LGUserDefaultInfoModel.class;
    }
}
