package com.linecorp.lgcore.lan;

/**
 * Keys of a LAN error in the data handed to LGCore.
 */
public enum LANErrorType {
    errorType("type"),
    errorMessage("message"),
    ;

    private final String code;

    LANErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
