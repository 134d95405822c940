/*
 * Fixed error codes from -1001 to -1008, each paired with a readable message. Each constant's CODE
 * and MESSAGE are public final fields that callers read directly, with no getters. The codes are
 * distinct, so each one identifies exactly one constant.
 */
package com.linecorp.pion.promotion.internal.callback;

public enum PromotionCallbackError {
    STATUS_ERROR_INVALID_PARAMETERS(-1001, "Invalid parameters"),
    STATUS_ERROR_NOT_INITIALIZED(-1002, "Not initialized"),
    STATUS_ERROR_PLACEMENT_NOT_FOUND(-1003, "Placement not found"),
    STATUS_ERROR_SERVER_ERROR(-1004, "Promotion server error"),
    STATUS_ERROR_NETWORK_UNAVAILABLE(-1005, "Network connection unavailable"),
    STATUS_ERROR_UNKNOWN(-1006, "Unknown error"),
    STATUS_ERROR_SQLITE(-1007, "SQLite execution failed"),
    STATUS_ERROR_UI_CONFIGURATION_FAILED(-1008, "UI configuration failed");

    public final int CODE;
    public final String MESSAGE;

    PromotionCallbackError(int code, String message) {
        CODE = code;
        MESSAGE = message;
    }
}
