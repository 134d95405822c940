/*
 * Lists command codes clustered by hundreds (10–11, 100–102, 200, 300 and 400), which from() turns
 * back into constants through CodeEnum.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreCommand implements CodeEnum.WithCode<Integer>
{
    CMD_INIT            (10),
    CMD_INTERNAL_CHECK  (11),
    CMD_LOGIN           (100),
    CMD_LEAD_LINE_LOGIN (101),
    CMD_DEL_AUTH_INFO   (102),
    CMD_LITMUS          (200),
    CMD_LAN             (300),
    CMD_BILLING         (400),
    UNKNOWN             (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGCoreCommand(int code) {
        this.code = code;
    }

    /**
     * Example: from(103) matches no constant and returns UNKNOWN.
     */
    public static LGCoreCommand from(Integer code) {
        return CodeEnum.LGCoreCommand.from(code);
    }
}
