/*
 * Numbers the language choices 0 to 7 and resolves an integer back to a constant through CodeEnum.
 * There is no UNKNOWN constant; CodeEnum registers LGCoreDeviceLocale as the fallback, so from(8)
 * and from(-1) both return LGCoreDeviceLocale.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreLanguage implements CodeEnum.WithCode<Integer> {
    LGCoreDeviceLocale(0),
    LGCoreEnglish(1),
    LGCoreSpanish(2),
    LGCoreJapanese(3),
    LGCoreKorean(4),
    LGCoreThai(5),
    LGCoreChineseSimplified(6),
    LGCoreChineseTraditional(7),
    ;

    @Override
    public Integer getCode() {
        return code;
    }

    private final int code;

    LGCoreLanguage(int code) {
        this.code = code;
    }

    public static LGCoreLanguage from(Integer code) {
        return CodeEnum.LGCoreLanguage.from(code);
    }
}
