/*
 * Turns a raw code back into the matching constant of one of fifteen enums in this package. Each
 * constant pairs an enum class with a fallback constant. The static block runs after every
 * constant is built and calls fillin once per constant, which indexes all constants of that class
 * by their getCode() value. Enums such as HttpStatus delegate their static from to from() here,
 * which reads the prebuilt map and returns the fallback when the code is absent.
 */
package com.linecorp.lgcore.enums;

import com.linecorp.game.commons.android.Log;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CodeEnum {
    /**
     * The fallback is written fully qualified because inside this enum a simple name like
     * Status.UNKNOWN would resolve to the CodeEnum constant Status, not to the enum type; the
     * class literal Status.class does name the type.
     */
    Status(Status.class, com.linecorp.lgcore.enums.Status.UNKNOWN),
    HttpStatus(HttpStatus.class, com.linecorp.lgcore.enums.HttpStatus.UNKNOWN),
    RankingFactor(RankingFactor.class, com.linecorp.lgcore.enums.RankingFactor.UNKNOWN),
    RankingFactorType(RankingFactorType.class, com.linecorp.lgcore.enums.RankingFactorType.UNKNOWN),
    LGNeloDebugLevel(LGNeloDebugLevel.class, com.linecorp.lgcore.enums.LGNeloDebugLevel.DEBUG),
    LGSocialGraphStatus(LGSocialGraphStatus.class, com.linecorp.lgcore.enums.LGSocialGraphStatus.UNKNOWN),
    LGLoginType(LGLoginType.class, com.linecorp.lgcore.enums.LGLoginType.UNKNOWN),
    LGLitmusStatus(LGLitmusStatus.class, com.linecorp.lgcore.enums.LGLitmusStatus.UNKNOWN),
    LGLanCommand(LGLanCommand.class, com.linecorp.lgcore.enums.LGLanCommand.UNKNOWN),
    LGCoreCommand(LGCoreCommand.class, com.linecorp.lgcore.enums.LGCoreCommand.UNKNOWN),
    LGCoreErrorCode(LGCoreErrorCode.class, com.linecorp.lgcore.enums.LGCoreErrorCode.UNKNOWN),
    LGCoreErrorMsg(LGCoreErrorMsg.class, com.linecorp.lgcore.enums.LGCoreErrorMsg.UNKNOWN),
    LGCoreActivityResult(LGCoreActivityResult.class, com.linecorp.lgcore.enums.LGCoreActivityResult.UNKNOWN),
    /**
     * LGCoreLanguage has no UNKNOWN constant, so any unmatched language code falls back to
     * LGCoreDeviceLocale.
     */
    LGCoreLanguage(LGCoreLanguage.class, com.linecorp.lgcore.enums.LGCoreLanguage.LGCoreDeviceLocale),
    LGCoreStatus(LGCoreStatus.class, com.linecorp.lgcore.enums.LGCoreStatus.UNKNOWN);

    /**
     * Implemented by every enum registered here; getCode() supplies the lookup key of a constant.
     */
    public interface WithCode<C> {
        C getCode();
    }

    private static final String TAG = "CodeEnum";
    /**
     * The outer key is the CodeEnum constant; each inner map takes a boxed code (Integer, Long or
     * String) to its enum constant.
     */
    private static final Map<CodeEnum, Map<Object, Object>> codeenum_to_code2enum;
    private final Class<? extends Enum<?>> klass;
    private final Enum<?> nullInstance; // fallback constant of klass for unknown codes
    static {
        // Each CodeEnum constant needs its own put here, because from() dereferences the inner map
        // without a null check and a constant left out would throw NullPointerException.
        codeenum_to_code2enum = new EnumMap<CodeEnum, Map<Object, Object>>(CodeEnum.class);
        codeenum_to_code2enum.put(Status, fillin(Status.klass));
        codeenum_to_code2enum.put(HttpStatus, fillin(HttpStatus.klass));
        codeenum_to_code2enum.put(RankingFactor, fillin(RankingFactor.klass));
        codeenum_to_code2enum.put(RankingFactorType, fillin(RankingFactorType.klass));
        codeenum_to_code2enum.put(LGNeloDebugLevel, fillin(LGNeloDebugLevel.klass));
        codeenum_to_code2enum.put(LGSocialGraphStatus, fillin(LGSocialGraphStatus.klass));
        codeenum_to_code2enum.put(LGLoginType, fillin(LGLoginType.klass));
        codeenum_to_code2enum.put(LGLitmusStatus, fillin(LGLitmusStatus.klass));
        codeenum_to_code2enum.put(LGLanCommand, fillin(LGLanCommand.klass));
        codeenum_to_code2enum.put(LGCoreCommand, fillin(LGCoreCommand.klass));
        codeenum_to_code2enum.put(LGCoreErrorCode, fillin(LGCoreErrorCode.klass));
        codeenum_to_code2enum.put(LGCoreErrorMsg, fillin(LGCoreErrorMsg.klass));
        codeenum_to_code2enum.put(LGCoreActivityResult, fillin(LGCoreActivityResult.klass));
        codeenum_to_code2enum.put(LGCoreLanguage, fillin(LGCoreLanguage.klass));
        codeenum_to_code2enum.put(LGCoreStatus, fillin(LGCoreStatus.klass));
    }
    private CodeEnum(Class<? extends Enum<?>> klass, Enum<?> nullInstance) {
        this.klass = klass;
        this.nullInstance = nullInstance;
    }

    /**
     * Builds the code-to-constant map of the given enum class. Every constant must implement WithCode;
     * when two constants share a code, the later one wins.
     * @return Map from each constant's code to the constant.
     */
    private static <E extends Enum<E>, C> Map<Object, Object> fillin(Class<?> c) {
        final Map<Object, Object> map = new HashMap<Object, Object>();
        @SuppressWarnings("unchecked")
        final Class<E> d = (Class<E>)c;
        for (final E e : EnumSet.allOf(d)) {
            // Throws ClassCastException if the enum's constants do not implement WithCode.
            final WithCode<?> code = (WithCode<?>)e;
            // Keys are boxed codes compared with equals, so Integer 200 finds HttpStatus.OK while
            // Long 200L would not.
            map.put(code.getCode(), e);
            Log.d(TAG, c + "::" + code.getCode() + "::" + e);
        }
        return map;
    }
    // Returns the constant registered for the code, or the fallback constant if none matches.
    @SuppressWarnings("unchecked")
    public <E extends Enum<E>, C> E from(C code) {
        // get returns null for an unregistered code, and also for a null code when no constant has
        // a null code.
        final Enum<?> e = (Enum<?>)codeenum_to_code2enum.get(this).get(code);
        // E is inferred from the caller's target type and the cast is unchecked, so assigning the
        // result to the wrong enum type fails with ClassCastException at the call site. Example:
        // HttpStatus.from(404) finds no entry and returns UNKNOWN.
        return e == null ? (E)nullInstance : (E)e;
    }
}
