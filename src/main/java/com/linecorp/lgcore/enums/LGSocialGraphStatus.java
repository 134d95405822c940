/*
 * Maps status codes 100 to 102 to constants and resolves integers back through CodeEnum. The range
 * starts at 100 rather than 0, so from(0) matches nothing and returns the UNKNOWN fallback.
 */
package com.linecorp.lgcore.enums;

public enum LGSocialGraphStatus implements CodeEnum.WithCode<Integer>
{
    NOT_FOUND_ACCESS_TOKEN                                      (100),
    SERVER_ERROR                                                (101),
    ILLEGAL_RESPONSE                                            (102),
    UNKNOWN                                                     (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGSocialGraphStatus(int code) {
        this.code = code;
    }

    public static LGSocialGraphStatus from(Integer code) {
        return CodeEnum.LGSocialGraphStatus.from(code);
    }
}
