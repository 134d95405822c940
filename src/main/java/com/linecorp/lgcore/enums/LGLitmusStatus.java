/*
 * Maps status codes 0 through 7 to constants, and from() returns UNKNOWN (-1) for any other
 * integer. The order and values match LGCoreStatus codes 30 through 37 minus 30.
 */
package com.linecorp.lgcore.enums;

public enum LGLitmusStatus implements CodeEnum.WithCode<Integer> {
    CLEAR                   (0),
    DETECTED_ROOTING        (1),
    DETECTED_CHEATING       (2),
    DISAGREE_GETTING_DATA   (3),
    AGREE_GETTING_DATA      (4),
    LITMUS_INITIALIZATION_FAIL(5),
    DETECTED_APP_MODIFICATION(6),
    DETECTED_BLUESTACKS     (7),
    UNKNOWN                 (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGLitmusStatus(int code) {
        this.code = code;
    }

    public static LGLitmusStatus from(Integer code) {
        return CodeEnum.LGLitmusStatus.from(code);
    }
}
