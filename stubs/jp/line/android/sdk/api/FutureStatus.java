/*
 * Stand-in for the LINE SDK's state of an API future.
 */
package jp.line.android.sdk.api;

public enum FutureStatus { PROCESSING, SUCCESS, FAILED, CANCELED }
