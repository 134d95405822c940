/*
 * Numbers these commands 1 through 11 consecutively. from() looks an integer up in the map
 * CodeEnum built from these constants, so any other value, such as from(12), gives UNKNOWN (-1).
 */
package com.linecorp.lgcore.enums;

public enum LGLanCommand implements CodeEnum.WithCode<Integer>
{
    LGShowNotice                   (1),
    LGShowNoticeWithOption         (2),
    LGGetNotice                    (3),
    LGGetNoticeWithOption          (4),
    LGShowBoard                    (5),
    LGShowBoardWithTermId          (6),
    LGDeleteLANInfo                (7),
    LGSetReadConfirm               (8),
    LGGetBoardList                 (9),
    LGGetBoardContent              (10),
    LGGetBoardNewArticleCount      (11),
    UNKNOWN                        (-1),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGLanCommand(int code) {
        this.code = code;
    }

    public static LGLanCommand from(Integer code) {
        return CodeEnum.LGLanCommand.from(code);
    }
}
