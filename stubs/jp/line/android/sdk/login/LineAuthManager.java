/*
 * Stand-in for the LINE SDK's sign-in service (the LINE SDK and the LINE app can't be had here). It holds one test
 * user and that user's friends; login completes its future at once with an access token for the test user, logout
 * drops the token. The API client answers only while a token is held.
 */
package jp.line.android.sdk.login;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;

public class LineAuthManager {
    /** the signed-in test user */
    public static final Profile TEST_USER = new Profile("u0test0line0user", "Test User", "https://profile.example/u0", "hello");
    /** the test user's friends; the first two play the same game (same channel) */
    public static final List<Profile> FRIENDS = Arrays.asList(
            new Profile("u1friend", "Friend One", "https://profile.example/u1", "one"),
            new Profile("u2friend", "Friend Two", "https://profile.example/u2", "two"),
            new Profile("u3friend", "Friend Three", "https://profile.example/u3", "three"));
    public static final int GAME_FRIENDS = 2;

    private volatile AccessToken accessToken;

    public LineLoginFuture login(Activity activity) {
        AccessToken token = new AccessToken(TEST_USER.mid, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        accessToken = token;
        return new LineLoginFuture(LineLoginFuture.ProgressOfLogin.SUCCESS, token, null);
    }

    public void logout() {
        accessToken = null;
    }

    /** the token of the signed-in user, or null */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
