package com.linecorp.game.authadapter.android.domain;

/**
 * The error of a merge request: a code (0 when there is none) and its message.
 */
public abstract class InnerResError {

    public abstract Integer code();

    public abstract String msg();

    public static InnerResError create(int code, String msg) {
        return new AutoValue_InnerResError(code, msg);
    }
}
