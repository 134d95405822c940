package com.linecorp.lgunityplugin.domain;

/**
 * A push notification's result, handed to the deprecated setNotification(NotiResult, Context), which reads nothing.
 */
public class NotiResult {
}
