/*
 * Callbacks for the results of asynchronous LINE channel API calls. Each receives the call's
 * status and message, plus the profile or user list the call returns.
 */
package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGChannelAPIListener {

    void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile);

    void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetProfilesAsyncComplete(int status, String statusMessage, Users users);

    void onSendMessageAsyncComplete(int status, String statusMessage);
}
