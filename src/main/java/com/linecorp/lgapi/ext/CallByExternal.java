package com.linecorp.lgapi.ext;

/**
 * Indicates that the annotated element may have uses by external apps.
 */
@SuppressWarnings("UnusedDeclaration")
public @interface CallByExternal {
}
