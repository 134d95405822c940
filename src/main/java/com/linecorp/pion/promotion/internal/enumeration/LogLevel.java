/*
 * Log severity levels; ERROR is the only constant declared.
 */
package com.linecorp.pion.promotion.internal.enumeration;

public enum LogLevel {
    ERROR
}
