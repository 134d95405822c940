/*
 * Maps the integers 0 and 1 to WEEKLY and MONTHLY through CodeEnum; any other integer, such as 2,
 * resolves to UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum RankingFactor implements CodeEnum.WithCode<Integer> {
    WEEKLY(0),
    MONTHLY(1),
    UNKNOWN(-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    RankingFactor(int code) {
        this.code = code;
    }
    public static RankingFactor from(Integer code) {
        return CodeEnum.RankingFactor.from(code);
    }
}
