/*
 * Immutable outcome handed to callbacks: the constructor used decides whether it holds data or an
 * error. Success only means the error is null, so a success can still carry null data.
 */
package jp.quatenex.common.android.notice.model;

public class NoticeCallbackResult<T> {

    private final T data;
    private final NoticeException error;

    public NoticeCallbackResult(T data) {
        this.data = data;
        this.error = null;
    }

    public NoticeCallbackResult(NoticeException error) {
        this.data = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public NoticeException getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "NoticeCallbackResult[success data=" + data + "]" : "NoticeCallbackResult[error=" + error + "]";
    }
}
