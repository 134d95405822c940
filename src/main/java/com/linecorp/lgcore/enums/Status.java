/*
 * Keys its constants by Long codes in CodeEnum, so a lookup must pass a Long: Integer 0 never
 * equals 0L and would resolve to UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum Status implements CodeEnum.WithCode<Long>
{
    SUCCESS      (0L),
    UNKNOWN      (-1L),
    ;

    @Override
    public Long getCode() {
        return code;
    }

    private final long code;

    Status(long code) {
        this.code = code;
    }

    public static Status from(Long code) {
        return CodeEnum.Status.from(code);
    }
}
