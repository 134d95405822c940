/*
 * Enumerates the phase values a caller can choose from.
 */
package jp.quatenex.common.android.notice.model;

public enum LineNoticePhase {
    ALPHA, BETA, REAL, SANDBOX
}
