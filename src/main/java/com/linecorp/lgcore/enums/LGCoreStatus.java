/*
 * Defines integer status codes grouped by tens (0–1, 10–12, 20–26 and 30–37) and resolves an
 * integer through CodeEnum, with UNKNOWN (-1) returned for any unlisted value.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreStatus implements CodeEnum.WithCode<Integer> {

    STAT_SUCCESS(0),
    STAT_FAILURE(1),

    STAT_LOGIN_CANCEL(10),
    STAT_UPDATED_LOGIN_INFO(11),
    STAT_INVALID_LOGIN_STATE(12),

    STAT_REFRESH_APP_INFO(20),
    STAT_MAINTENANCE(21),
    STAT_FORCE_UPDATE(22),
    STAT_FINISH_SHOW_NOTIFICATIONS(23),
    STAT_UNSUPPORTED_LAN_APP_ID(24),
    STAT_MOVE_TASK_TO_BACK(25),
    STAT_WHITE_LIST_USER(26),

    /**
     * Codes 30–37 line up in the same order with LGLitmusStatus codes 0–7 offset by 30, for
     * example DETECTED_BLUESTACKS 7 and STAT_DETECT_BLUESTACKS 37.
     */
    STAT_NOT_DETECT_CHEATING(30),
    STAT_DETECT_ROOTING(31),
    STAT_DETECT_CHEATING(32),
    STAT_USER_DISAGREE_GETTING_LOG(33),
    STAT_USER_AGREE_GETTING_LOG(34),
    STAT_LITMUS_INIT_FAIL(35),
    STAT_DETECT_APP_MODIFICATION(36),
    STAT_DETECT_BLUESTACKS(37),

    UNKNOWN(-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGCoreStatus(int code) {
        this.code = code;
    }

    public static LGCoreStatus from(Integer code) {
        return CodeEnum.LGCoreStatus.from(code);
    }
}
