/*
 * Five log levels in rising severity, each tied to a code from 0 (DEBUG) to 4 (FATAL), which
 * getCode returns boxed as an Integer.
 */
package com.linecorp.lgcore.enums;

public enum LGNeloDebugLevel implements CodeEnum.WithCode<Integer>
{
    DEBUG                    (0),
    INFO                     (1),
    WARN                     (2),
    ERROR                    (3),
    FATAL                    (4),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGNeloDebugLevel(int code) {
        this.code = code;
    }

    /**
     * The lookup by code is delegated entirely to CodeEnum.
     */
    public static LGNeloDebugLevel from(Integer code) {
        return CodeEnum.LGNeloDebugLevel.from(code);
    }
}
