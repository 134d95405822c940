package jp.quatenex.common.android.notice.commons;

import java.io.IOException;

/**
 * Decides whether a failed request is tried again.
 */
public interface HttpRequestRetryHandler {

    boolean retryRequest(IOException exception, int executionCount);
}
