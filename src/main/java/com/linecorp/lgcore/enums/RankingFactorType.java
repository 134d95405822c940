/*
 * Maps 0 to DESCENDING and 1 to ASCENDING, and from() resolves any other integer, or null, to
 * UNKNOWN through CodeEnum.
 */
package com.linecorp.lgcore.enums;

public enum RankingFactorType implements CodeEnum.WithCode<Integer> {
    DESCENDING(0),
    ASCENDING(1),
    UNKNOWN(-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    RankingFactorType(int code) {
        this.code = code;
    }

    public static RankingFactorType from(Integer code) {
        return CodeEnum.RankingFactorType.from(code);
    }
}
