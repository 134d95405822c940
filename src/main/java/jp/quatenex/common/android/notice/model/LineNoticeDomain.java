/*
 * Enumerates the domain values a caller can choose from.
 */
package jp.quatenex.common.android.notice.model;

public enum LineNoticeDomain {
    LINE, LINE3RD
}
