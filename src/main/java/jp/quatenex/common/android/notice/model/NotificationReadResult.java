/*
 * Three possible outcomes of reading a notification.
 */
package jp.quatenex.common.android.notice.model;

public enum NotificationReadResult {
    OK, LATER, DONT_SHOW_AGAIN
}
