/*
 * Runs one notice API call: doInBackground runs preApiExecute, then getApiResult, and turns the
 * pack into a NoticeCallbackResult. onPostExecute then runs postExecute and the callback on the
 * main thread. Subclasses supply getApiResult and may override the two hooks.
 */
package jp.quatenex.common.android.notice.bo;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.commons.CustomAsyncTask;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

/**
 * One notice API call in the background; the callback hears the result on the main thread.
 */
public abstract class NoticeAsyncTask<T> extends CustomAsyncTask<Void, Void, NoticeCallbackResult<T>> {

    /**
     * May be null, in which case only postExecute sees the result.
     */
    private final LineNoticeCallback<T> callback;

    public NoticeAsyncTask(LineNoticeCallback<T> callback) {
        this.callback = callback;
    }

    /** @return a result to end with before the call, or null to go on */
    protected NoticeCallbackResult<T> preApiExecute() {
        return null;
    }

    protected abstract NoticeApiResultPack<T> getApiResult();

    protected void postExecute(NoticeCallbackResult<T> result) {
    }

    @Override
    protected NoticeCallbackResult<T> doInBackground(Void... params) {
        try {
            // A non-null result skips the API call, as AppInfoTask does with a NOT_INITIALIZED
            // error.
            NoticeCallbackResult<T> pre = preApiExecute();
            if (pre != null) {
                return pre;
            }
            NoticeApiResultPack<T> pack = getApiResult();
            // Success keeps only the data and failure only the error; the pack's status and body
            // are dropped.
            return pack.isSuccess() ? new NoticeCallbackResult<T>(pack.data) : new NoticeCallbackResult<T>(pack.error);
        } catch (RuntimeException e) {
            // A RuntimeException from a hook or the call becomes an UNKNOWN error instead of
            // ending the background work, so onPostExecute still receives a result.
            return new NoticeCallbackResult<T>(new NoticeException(NoticeException.Type.UNKNOWN, String.valueOf(e)));
        }
    }

    @Override
    protected void onPostExecute(NoticeCallbackResult<T> result) {
        // postExecute runs before the callback, so state it saves, such as the board read time, is
        // in place when the callback runs.
        postExecute(result);
        if (callback != null) {
            callback.onResult(result.isSuccess(), result);
        }
    }
}
