/*
 * Defines integer codes, all except UNKNOWN in the 0x0001xxxx range, and resolves a raw integer
 * back to its constant through CodeEnum, giving UNKNOWN (-1) for any unmatched value.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreActivityResult implements CodeEnum.WithCode<Integer>
{
    WELCOME_VIEW_RET                 (0x00010000),
    TERMS_RETURN_RET                 (0x00010001),
    LEAD_LINE_LOGIN_VIEW_RET         (0x00010002),

    BILLING_REQUEST_CODE_FOR_PURCHASE(0x00010010),

    UNKNOWN                          (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGCoreActivityResult(int code) {
        this.code = code;
    }

    public static LGCoreActivityResult from(Integer code) {
        return CodeEnum.LGCoreActivityResult.from(code);
    }
}
