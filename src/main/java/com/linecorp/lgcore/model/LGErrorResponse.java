/*
 * Code and message of an error; create builds the AutoValue_LGErrorResponse implementation from
 * both values.
 */
package com.linecorp.lgcore.model;

public abstract class LGErrorResponse {

    public abstract int code();

    public abstract String message();

    public static LGErrorResponse create(int code, String message) {
        return new AutoValue_LGErrorResponse(code, message);
    }
}
