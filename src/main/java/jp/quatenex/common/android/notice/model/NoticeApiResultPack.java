package jp.quatenex.common.android.notice.model;

/**
 * What one notice API call gave: the parsed data, or the error, with the HTTP status and the raw body.
 */
public class NoticeApiResultPack<T> {

    public T data;
    public NoticeException error;
    public int status;
    public String body;

    public boolean isSuccess() {
        return error == null;
    }
}
