/*
 * Maps HTTP status codes to constants; only 200 has its own constant, and every other code
 * resolves to UNKNOWN through CodeEnum.
 */
package com.linecorp.lgcore.enums;

public enum HttpStatus implements CodeEnum.WithCode<Integer>  {
    OK(200),
    UNKNOWN(-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }
    public static HttpStatus from(Integer code) {
        return CodeEnum.HttpStatus.from(code);
    }
}
