/*
 * Maps login type codes 0, 1 and 2 to constants. from() goes through CodeEnum, so any other
 * integer, or null, returns UNKNOWN.
 */
package com.linecorp.lgcore.enums;

public enum LGLoginType implements CodeEnum.WithCode<Integer>
{
    LINE                     (0),
    GUEST                    (1),
    RESERVED                 (2),
    UNKNOWN                  (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGLoginType(int code) {
        this.code = code;
    }

    public static LGLoginType from(Integer code) {
        return CodeEnum.LGLoginType.from(code);
    }
}
