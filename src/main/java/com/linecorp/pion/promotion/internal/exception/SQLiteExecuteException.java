/*
 * Database failure: the SQLite status message, " : " and the detail, with the SQLite status code.
 */
package com.linecorp.pion.promotion.internal.exception;

import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;

public class SQLiteExecuteException extends PromotionSdkException {
    public SQLiteExecuteException(String message) {
        super(PromotionCallbackError.STATUS_ERROR_SQLITE.MESSAGE + " : " + message, PromotionCallbackError.STATUS_ERROR_SQLITE.CODE);
    }
}
