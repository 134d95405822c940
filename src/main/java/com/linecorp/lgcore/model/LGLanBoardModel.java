/*
 * Category, termId and title strings; typeToken returns the implementing class so readers can
 * build it by type.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGLanBoardModel {

    public abstract String category();

    public abstract String termId();

    public abstract String title();

    public static Type typeToken() {
        return AutoValue_LGLanBoardModel.class;
    }
}
