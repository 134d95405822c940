/*
 * Checked exception tagged with a Type that names the kind of failure. toString puts the type
 * before the message, for example NoticeException[PARSE_ERROR] followed by the text.
 */
package jp.quatenex.common.android.notice.model;

public class NoticeException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Type {
        ILLEGAL_PARAMETER, NETWORK_ERROR, SERVER_ERROR, PARSE_ERROR, NOT_INITIALIZED, UNKNOWN
    }

    private final Type type;

    public NoticeException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NoticeException[" + type + "] " + getMessage();
    }
}
