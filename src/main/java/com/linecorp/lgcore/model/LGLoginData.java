package com.linecorp.lgcore.model;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import jp.line.android.sdk.model.Profile;

/**
 * The login state (session) of the SDK: server addresses, profile, app info and the auth of the last login.
 * Immutable: each update returns a copy. It does not override equals, so the cache stores every new copy.
 */
public class LGLoginData {
    public static final Profile __default_profile = new Profile("", "", "", "");
    public static final Class<LGLoginData> klass = LGLoginData.class;

    private final String phase;
    private final ServerAddress serverAddress;
    private final Profile profile;
    private final AppInfo appInfo;
    private final String authType;
    private final String accessToken;
    private final String verifyToken;
    private final Integer loginType;

    private LGLoginData(String phase, ServerAddress serverAddress, Profile profile, AppInfo appInfo, String authType,
            String accessToken, String verifyToken, Integer loginType) {
        this.phase = phase;
        this.serverAddress = serverAddress;
        this.profile = profile;
        this.appInfo = appInfo;
        this.authType = authType;
        this.accessToken = accessToken;
        this.verifyToken = verifyToken;
        this.loginType = loginType;
    }

    public static LGLoginData create(String phase) {
        return new LGLoginData(phase, new ServerAddress(phase), __default_profile, null, "", "", "", -1);
    }

    public LGLoginData asImpl() {
        return this;
    }

    public String phase() {
        return phase;
    }

    public ServerAddress serverAddress() {
        return serverAddress;
    }

    /**
     * The profile of a login is loaded lazily (LGLogin): this waits for a load in progress and hands back the loaded
     * profile once there is one, else the one stored here.
     */
    public Profile profile() {
        Profile loaded = LGCore.getCacheHelper() == null ? null : LazyProfileLoadHelper.loadProfile();
        return loaded != null && !TextUtils.isEmpty(loaded.mid) ? loaded : profile;
    }

    public AppInfo appInfo() {
        return appInfo;
    }

    public String authType() {
        return authType;
    }

    public String accessToken() {
        return accessToken;
    }

    public String verifyToken() {
        return verifyToken;
    }

    public Integer loginType() {
        return loginType;
    }

    public LGLoginData updateProfile(Profile profile) {
        return new LGLoginData(phase, serverAddress, profile, appInfo, authType, accessToken, verifyToken, loginType);
    }

    public LGLoginData updateServerAddress(ServerAddress serverAddress) {
        return new LGLoginData(phase, serverAddress, profile, appInfo, authType, accessToken, verifyToken, loginType);
    }

    public LGLoginData updateAppInfo(AppInfo appInfo) {
        return new LGLoginData(phase, serverAddress, profile, appInfo, authType, accessToken, verifyToken, loginType);
    }

    public LGLoginData updateAuth(boolean isLine, String accessToken, String verifyToken, Integer loginType) {
        return new LGLoginData(phase, serverAddress, profile, appInfo, isLine ? "LINE" : "GUEST", accessToken,
                verifyToken, loginType);
    }

    @Override
    public String toString() {
        return "LGLoginData{phase=" + phase + ", authType=" + authType + ", loginType=" + loginType + ", profile="
                + profile + ", serverAddress=" + serverAddress + "}";
    }

    /**
     * The profile of the logged-in user, loaded lazily after a login and kept in the cache under its own key and lock
     * (not the login data's lock: a login waits for the profile under that one).
     */
    public static final class LazyProfileLoadHelper {
        private static final Object lock = new Object();

        private LazyProfileLoadHelper() {
        }

        public static Profile loadProfile() {
            synchronized (lock) {
                Profile profile = LGCore.getCacheHelper().getData(LGCoreConstants.CacheKeys.LAZY_PROFILE_LOADING_DATA,
                        Profile.class);
                return profile != null ? profile : __default_profile;
            }
        }

        public static void saveProfile(Profile profile) {
            synchronized (lock) {
                LGCore.getCacheHelper().setData(LGCoreConstants.CacheKeys.LAZY_PROFILE_LOADING_DATA, profile);
            }
        }

        public static void withProfile(Function<Profile, Profile> apply) {
            synchronized (lock) {
                saveProfile(apply.apply(loadProfile()));
            }
        }
    }
}
