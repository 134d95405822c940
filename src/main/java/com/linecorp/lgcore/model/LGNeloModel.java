/*
 * Five log fields, from logLevel through stabilityValue; there is no create method, and typeToken
 * names the implementing class that a reader builds.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGNeloModel {

    public abstract Integer logLevel();

    public abstract String errorCode();

    public abstract String message();

    public abstract String location();

    public abstract String stabilityValue();

    public static Type typeToken() {
        return AutoValue_LGNeloModel.class;
    }
}
