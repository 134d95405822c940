package com.linecorp.lgapi.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates that the annotated element may have uses by external apps.
 */
@SuppressWarnings("UnusedDeclaration")
@Retention(RetentionPolicy.RUNTIME)
public @interface CallByExternal {
}
