/*
 * A Long id with an Integer readConfirmType; typeToken names the class that readers build.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGLanReadConfirmModel {

    public abstract Long id();

    public abstract Integer readConfirmType();

    public static Type typeToken() {
        return AutoValue_LGLanReadConfirmModel.class;
    }
}
