/*
 * Stand-in for the LINE SDK's API client (the LINE platform can't be had here). It answers from the test user and
 * friends that the sign-in stand-in holds, and only while that holds an access token; each future is complete when
 * returned and is also handed to the listener, if one is given.
 */
package jp.line.android.sdk.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Each method here finishes before it returns and runs the listener on the calling thread. The
 * LINE SDK's client instead sends the call to the LINE API and finishes later.
 */
public class ApiClient {
    private final LineAuthManager authManager;

    public ApiClient(LineAuthManager authManager) {
        this.authManager = authManager;
    }

    public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
        return complete(listener, LineAuthManager.TEST_USER);
    }

    public ApiRequestFuture<Users> getFriends(int start, int display, ApiRequestFutureListener<Users> listener) {
        return complete(listener, page(LineAuthManager.FRIENDS, start, display));
    }

    public ApiRequestFuture<Users> getSameChannelFriend(int start, int display, ApiRequestFutureListener<Users> listener) {
        return complete(listener, page(LineAuthManager.FRIENDS.subList(0, LineAuthManager.GAME_FRIENDS), start, display));
    }

    public ApiRequestFuture<Users> getFriends(String[] mids, ApiRequestFutureListener<Users> listener) {
        List<Profile> found = new ArrayList<>();
        for (Profile profile : known()) {
            if (Arrays.asList(mids).contains(profile.mid)) {
                found.add(profile);
            }
        }
        return complete(listener, new Users(found.size(), found.size(), 1, found.size(), found));
    }

    public ApiRequestFuture<PostEventResult> postEvent(String[] mids, int channelId, String eventType,
            Map<String, Object> content, Map<String, Object> push, ApiRequestFutureListener<PostEventResult> listener) {
        for (String mid : mids) {
            boolean friend = false;
            for (Profile profile : LineAuthManager.FRIENDS) {
                friend |= profile.mid.equals(mid);
            }
            if (!friend) {
                return notify(listener, new ApiRequestFuture<PostEventResult>(FutureStatus.FAILED, null,
                        new LineSdkApiException(LineSdkApiError.SERVER_ERROR, 400,
                                new LineSdkApiServerError(400, "not a friend: " + mid))));
            }
        }
        return complete(listener, new PostEventResult(mids.length));
    }

    private static List<Profile> known() {
        List<Profile> all = new ArrayList<>(LineAuthManager.FRIENDS);
        all.add(LineAuthManager.TEST_USER);
        return all;
    }

    /** start counts from 1, as the LINE API does */
    private static Users page(List<Profile> all, int start, int display) {
        int from = Math.min(Math.max(start, 1) - 1, all.size());
        int to = Math.min(from + Math.max(display, 0), all.size());
        List<Profile> contacts = new ArrayList<>(all.subList(from, to));
        return new Users(contacts.size(), all.size(), from + 1, display, contacts);
    }

    private <T> ApiRequestFuture<T> complete(ApiRequestFutureListener<T> listener, T value) {
        // Only the presence of a token is checked, so a token past its expire time still passes,
        // since no LINE server is asked.
        if (authManager.getAccessToken() == null) {
            return notify(listener, new ApiRequestFuture<T>(FutureStatus.FAILED, null,
                    new LineSdkApiException(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN, 401, null)));
        }
        return notify(listener, new ApiRequestFuture<T>(FutureStatus.SUCCESS, value, null));
    }

    private static <T> ApiRequestFuture<T> notify(ApiRequestFutureListener<T> listener, ApiRequestFuture<T> future) {
        if (listener != null) {
            listener.requestComplete(future);
        }
        return future;
    }
}
