/*
 * Immutable error value pairing an Integer code with a message; both are required, and equals and
 * hashCode use both.
 */
package com.linecorp.game.authadapter.android.domain;

final class AutoValue_InnerResError extends InnerResError {

    private final Integer code;
    private final String msg;

    AutoValue_InnerResError(
            Integer code,
            String msg) {
        // A null code fails before msg is checked, so the message names code even if both are
        // null.
        if (code == null) {
            throw new NullPointerException("Null code");
        }
        this.code = code;
        if (msg == null) {
            throw new NullPointerException("Null msg");
        }
        this.msg = msg;
    }

    @Override
    public Integer code() {
        return code;
    }

    @Override
    public String msg() {
        return msg;
    }

    @Override
    public String toString() {
        return "InnerResError{"
                + "code=" + code + ", "
                + "msg=" + msg
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InnerResError) {
            InnerResError that = (InnerResError) o;
            // Integer.equals compares values, so two errors with code 403 and the same msg are
            // equal even when the Integer objects differ.
            return (this.code.equals(that.code()))
                    && (this.msg.equals(that.msg()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h =1;
        h *= 1000003;
        h ^= code.hashCode();
        h *= 1000003;
        h ^= msg.hashCode();
        return h;
    }

}
