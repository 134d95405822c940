/*
 * Runs a single process-wide guest login session: it restores encrypted credentials from
 * SharedPreferences, decides whether to add a new user, refresh tokens or reuse what is stored,
 * and reports the outcome to a registered listener. createInstance must run first. It builds the
 * singleton, whose constructor opens the preferences and calls checkSavedGuestLoginAuthInfo to set
 * a request type on the shared GuestLoginAuthInfo. executeGuestLoginAuth then either answers the
 * listener at once or starts a GuestLoginAuthService wired to mHandler. The handler parses the
 * server JSON, updates and re-encrypts the stored data, and calls the listener. Nearly all state
 * is static and shared by the singleton and the handler, so the listener must be set before
 * executing.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.Version;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.guestlogin.android.service.GuestLoginAuthService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main module class of GuestLoginCore. This class provides major APIs to the clients.
 */
public final class GuestLoginCore {

    private static final String LOG_TAG = GuestLoginCore.class.getSimpleName();

    /**
     * Name of the private SharedPreferences file holding the encrypted UUID, MID, tokens and the
     * plain expiry time in milliseconds.
     */
    private static final String PREF_CURRENT_USER = "currentGuestUser";

    private final String strAppId;

    /**
     * Not final because executeGuestLoginAuth(String, String) overwrites it; the new value only
     * reaches a service created after that call.
     */
    private String strServerUrl;

    /**
     * Stays null until executeGuestLoginAuth(String, String) sets it, and is then passed to every
     * service created afterwards.
     */
    private String strCommonDeviceUUID;

    private final int iConnectionTimeout;

    /**
     * Passed to AES128 both when writing and when reading the stored values, so the two sides must
     * use the same seed or saved data will no longer be read back.
     */
    private static final int ENCRYPTION_SEED = 75007620;

    /**
     * Tokens are refreshed once expiry is this many hours away or closer;
     * checkExpiresDateToSendRefreshToken turns it into milliseconds.
     */
    private static final int REFRESH_TIME_THRESHOLD = 72; // hours

    /**
     * Assigned by the constructor, so it is null until createInstance succeeds; resetStoredData
     * checks for that.
     */
    private static SharedPreferences mPrefs;

    private static GuestLoginCore sInstance;
    /**
     * Zero-length array used only as the monitor guarding sInstance in getInstance and
     * createInstance.
     */
    private static final Object[] sInstanceLock = new Object[0];

    /**
     * One auth-state object shared by the instance methods and the static handler; every response
     * updates it in place.
     */
    private static GuestLoginAuthInfo mGuestLoginAuthInfoInstance;

    /**
     * Kept static because the handler, which has no instance, needs the context for AES128 calls.
     */
    private static Context mMainAppContext;
    private static String mMainAppPackageName;
    private static Resources mMainAppResources;
    /**
     * Non-null while a request is in flight; the handler clears it after each response, so the
     * next execute call can start a new service.
     */
    private static GuestLoginAuthService mGuestLoginAuthServiceInstance;
    /**
     * Set only through setGuestLoginAuthListenerInstance; the handler calls it after every
     * response it handles.
     */
    private static GuestLoginAuthListener mGuestLoginAuthListenerInstance;

    /**
     * Stores the configuration and caches context data, then loads saved state. Any earlier
     * service and listener references are cleared, so a listener must be registered after
     * creation.
     */
    private GuestLoginCore(Context context, String appId, String authServerUrl,
            int connectionTimeout) {

        Log.d(LOG_TAG, "constructor is called. context:" + context + ", appId:" + appId
                + ", authServerUrl:" + authServerUrl + ", connectionTimeout:" + connectionTimeout);

        Log.i(LOG_TAG, "version:" + getVersion());

        strAppId = appId;
        strServerUrl = authServerUrl;
        iConnectionTimeout = connectionTimeout;

        mMainAppContext = context;
        // A null context throws a NullPointerException here, because createInstance checks only
        // appId and serverUrl.
        mMainAppPackageName = mMainAppContext.getPackageName();
        mMainAppResources = mMainAppContext.getResources();
        mPrefs = mMainAppContext.getSharedPreferences(PREF_CURRENT_USER, Context.MODE_PRIVATE);

        Log.i(LOG_TAG, "Context:" + mMainAppContext);
        Log.i(LOG_TAG, "PackageName:" + mMainAppPackageName);
        Log.d(LOG_TAG, "Resources:" + mMainAppResources);

        // Must come before checkSavedGuestLoginAuthInfo, which returns false if the shared auth
        // info is null.
        setGuestLoginAuthInfoInstance(new GuestLoginAuthInfo());

        mGuestLoginAuthServiceInstance = null;
        mGuestLoginAuthListenerInstance = null;

        checkSavedGuestLoginAuthInfo();

        Log.d(LOG_TAG, "constructor is finished.");
    }

    /**
     * Gets the instance of GuestLoginCore.
     * @return the instance of GuestLoginCore
     */
    public static GuestLoginCore getInstance() {
        // Returns null until createInstance has succeeded; the handler relies on a non-null result
        // when building the auth info it passes on.
        Log.d(LOG_TAG, "is called.");

        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Checks the instance of GuestLoginCore is initialized.
     * @return whether the GuestLoginCore is initialized.
     */
    public static boolean isInitialized() {
        Log.d(LOG_TAG, "is called.");

        // Reads sInstance without taking sInstanceLock, unlike getInstance and createInstance.
        if (sInstance != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the instance of GuestLoginCore.
     * @param context the Application context
     * @param appId the application id
     * @param serverUrl the GuestAuth server URL
     * @param connectionTimeout the timeout value for the connection to the GuestAuth server
     * @param debugLevel the logging level ("HIGH", "MIDDLE", "LOW" or "NONE")
     * @return true, when the instance of GuestLoginCore is successfully created. (If there is already the instance, then this method returns false.)
     */
    public static boolean createInstance(Context context, String appId, String serverUrl, int connectionTimeout, String debugLevel) {

        // Runs before any check, so even a rejected call changes the logging level.
        setDebugLevel(debugLevel);

        Log.d(LOG_TAG, "is called. context:" + context + ", appId:" + appId + ", serverUrl:"
                        + serverUrl + ", connectionTimeout:" + connectionTimeout);

        synchronized (sInstanceLock) {
            // A second call keeps the first configuration and ignores all its new arguments.
            if (sInstance != null) {
                Log.d(LOG_TAG, "sInstance is not null. Reuses the previous instance.");

                return false;
            } else {
                if (appId == null) {
                    Log.e(LOG_TAG, "appId is null.");

                    return false;
                }

                if (serverUrl == null) {
                    Log.e(LOG_TAG, "serverUrl is null.");

                    return false;
                }

                sInstance = new GuestLoginCore(context, appId, serverUrl, connectionTimeout);

                Log.d(LOG_TAG, "GuestLoginAuthInfo : " + sInstance.getGuestLoginAuthInfoInstance().getGuestLoginAuthInfo());
                Log.d(LOG_TAG, "is finished. sInstance : " + sInstance );

                // Always true here, since the constructor either finishes or throws.
                return sInstance != null;
            }
        }
    }

    /**
     * Maps HIGH to DEBUG, MIDDLE to INFO, LOW to ERROR and NONE to NONE, ignoring case; any other
     * value, including null, leaves the level unchanged.
     */
    private static void setDebugLevel(String debugLevel) {

        Log.i(LOG_TAG, "Set Debug Level: " + debugLevel);

        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.DEBUG);
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.INFO);
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
            com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(android.util.Log.ERROR);
        } else if ("NONE".equalsIgnoreCase(debugLevel)) {
            com.linecorp.game.guestlogin.android.util.Log.setLoggingLevel(com.linecorp.game.guestlogin.android.util.Log.NONE);
            Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }
    }

    /**
     * Rebuilds the shared auth info from preferences and picks the next request type: 4097 to add
     * a user, 4098 to refresh, or 0 for none. Returns false only when the auth info is missing or
     * a stored value fails to load.
     */
    private boolean checkSavedGuestLoginAuthInfo() {
        Log.d(LOG_TAG, "is called.");

        if (mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");

            return false;
        }

        mGuestLoginAuthInfoInstance.setStrAppID(strAppId);

        try {

            // Missing keys read as empty strings, and only non-empty values are decrypted, so a
            // fresh install or a reset store leaves every field empty.
            String encUUID = mPrefs.getString("UUID", "");
            String encMID = mPrefs.getString("MID", "");
            String encAccessToken = mPrefs.getString("accessToken", "");
            String encRefreshToken =  mPrefs.getString("refreshToken", "");

            Log.d(LOG_TAG, "STORED encUUID:" + encUUID);
            Log.d(LOG_TAG, "STORED encMID:" + encMID);
            Log.d(LOG_TAG, "STORED encAccessToken:" + encAccessToken);
            Log.d(LOG_TAG, "STORED encRefreshToken:" + encRefreshToken);

            mGuestLoginAuthInfoInstance.setStrUUID(encUUID.length() > 0 ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encUUID) : "");
            mGuestLoginAuthInfoInstance.setStrMID(encMID.length() > 0 ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encMID) : "");
            mGuestLoginAuthInfoInstance.setStrAccessToken(encAccessToken.length() > 0 ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encAccessToken) : "");
            mGuestLoginAuthInfoInstance.setStrRefreshToken(encRefreshToken.length() > 0 ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encRefreshToken) : "");

        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not get any stored data. e:" + e.toString());

            return false;
        }

        // A missing expiry reads as 0, the epoch, which is always in the past and so triggers a
        // refresh whenever a UUID and MID are stored.
        Long expiresDate = mPrefs.getLong("expiresDate", 0);

        Log.d(LOG_TAG, "STORED expiresDate:" + expiresDate);

        Date savedExpiresDate = new Date(expiresDate);

        mGuestLoginAuthInfoInstance.setExpiresDate(savedExpiresDate);

        // Authorization depends only on a stored UUID and MID; empty tokens alone do not force a
        // new add-user request.
        if (mGuestLoginAuthInfoInstance.getStrUUID().length() > 0 && mGuestLoginAuthInfoInstance.getStrMID().length() > 0) {

            mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

            // check expiration date
            if(checkExpiresDateToSendRefreshToken() == true) {

                // refresh token request
                mGuestLoginAuthInfoInstance.setRequestType(4098);

            } else {
                // no request needed
                mGuestLoginAuthInfoInstance.setRequestType(0);

                Log.d(LOG_TAG, "Don't need to refresh token. Use the previous stored information.");
            }
        } else {
            // Makes a 32-character hex id (a 36-character UUID without its 4 dashes). It is
            // persisted only when add-user succeeds, so each call before then produces a different
            // id.
            mGuestLoginAuthInfoInstance.setStrUUID(UUID.randomUUID().toString().replaceAll("-", ""));
            mGuestLoginAuthInfoInstance.setAlreadyAuthorized(false);

            // add user request
            mGuestLoginAuthInfoInstance.setRequestType(4097);
        }

        Log.d(LOG_TAG, " isAlreadyAuthorized:" + mGuestLoginAuthInfoInstance.isAlreadyAuthorized() + ", requestType:" + mGuestLoginAuthInfoInstance.getRequestType());

        Log.d(LOG_TAG, " is finished.");

        return true;
    }

    /**
     * Returns true when the stored expiry is no more than 72 hours away or has already passed.
     */
    private boolean checkExpiresDateToSendRefreshToken() {
        Log.d(LOG_TAG, "is called.");

        Boolean bIsNeedUpdate = false;

        Date now = new Date(System.currentTimeMillis());
        Date expires = mGuestLoginAuthInfoInstance.getExpiresDate();

        Log.d(LOG_TAG, "Current date:" + now.toString() + ", expires date:" + expires.toString());

        // Example: expiry 100 hours ahead gives 360,000,000 ms, above the 259,200,000 ms
        // threshold, so no refresh; 48 hours ahead, or any negative difference, returns true.
        Long lDiffMilli = (expires.getTime() - now.getTime());

        // The int product 72*60*60 = 259200 is widened by 1000L, so the threshold is computed as a
        // long.
        if (lDiffMilli <= REFRESH_TIME_THRESHOLD * 60 * 60 * 1000L) {

            Log.d(LOG_TAG, "Need to refresh!!! now:" + now.getTime() + ", expires:" + expires.getTime() + ", ldiff:" + lDiffMilli);

            bIsNeedUpdate = true;

        }

        Log.d(LOG_TAG, "is returned: " + bIsNeedUpdate);
        Log.d(LOG_TAG, "is finished.");

        return bIsNeedUpdate;
    }

    /**
     * Executes the GuestLogin module.
     * @param strServerUrl the GuestAuth server URL
     * @param strCommonDeviceUUID the common device UUID
     */
    public boolean executeGuestLoginAuth(String strServerUrl, String strCommonDeviceUUID) {
        // Both values are overwritten even with null and are used only when a new service is
        // created.
        this.strServerUrl = strServerUrl;
        this.strCommonDeviceUUID = strCommonDeviceUUID;

        return executeGuestLoginAuth();
    }

    /**
     * Executes the GuestLogin module.
     */
    public boolean executeGuestLoginAuth() {
        // Fails and sends nothing if no listener is registered. Otherwise returns true, whether it
        // answered the listener synchronously, started a request or found one already running.
        Log.d(LOG_TAG, "is called.");

        if (mMainAppContext == null || mGuestLoginAuthListenerInstance == null) {

            Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null.");

            return false;
        }

        // Reloads preferences on every call, so tokens saved by the handler and the time left to
        // expiry are judged afresh.
        checkSavedGuestLoginAuthInfo();

        // 4098: refresh token request
        if (!(mGuestLoginAuthInfoInstance.isAlreadyAuthorized() && mGuestLoginAuthInfoInstance.getRequestType() != 4098)) {

            // A request goes out when the user is unauthorized (add user) or a refresh is due. It
            // is sent only if no service is pending; otherwise this call does nothing.
            if (mGuestLoginAuthServiceInstance == null) {

                Log.d(LOG_TAG, "GuestLoginAuthServiceInstance is null. Create a new instance with handler. handler:" + mHandler);
                // The service gets the same shared auth info and the static handler, so its
                // response lands in mHandler.
                mGuestLoginAuthServiceInstance = new GuestLoginAuthService(mGuestLoginAuthInfoInstance, mHandler, strServerUrl, strCommonDeviceUUID, iConnectionTimeout);

                // Called before start, which begins the request.
                mGuestLoginAuthServiceInstance.prepareToSendAuthRequest(mGuestLoginAuthInfoInstance);

                Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning());
                Log.d(LOG_TAG, "checkAuthInfo:" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

                mGuestLoginAuthServiceInstance.start();
            } else {

                if (mGuestLoginAuthServiceInstance != null && mGuestLoginAuthServiceInstance.isRunning() == true) {

                    Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning() + ". Do Nothing!");
                }
            }
        } else {
            // Already authorized and not yet near expiry: the listener is called right away on the
            // calling thread with status 0 and the stored credentials.
            Log.d(LOG_TAG, "checkAuthInfo." + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
            mGuestLoginAuthListenerInstance.onAuthAsyncComplete(0, "You already authorized by GuestAuth server", getAuthInfo());
        }

        Log.d(LOG_TAG, "is finished");

        return true;
    }

    /**
     * Copies the current fields into a new GuestAuth, with the expiry as epoch milliseconds.
     * Returns null if the shared auth info is missing.
     */
    private GuestAuth getAuthInfo() {
        Log.d(LOG_TAG, "is called.");

        if (mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");

            return null;
        }

        GuestAuth auth = new GuestAuth();
        auth.setMid(mGuestLoginAuthInfoInstance.getStrMID());
        auth.setAccessToken(mGuestLoginAuthInfoInstance.getStrAccessToken());
        auth.setRefreshToken(mGuestLoginAuthInfoInstance.getStrRefreshToken());
        auth.setExpiresDate(mGuestLoginAuthInfoInstance.getExpiresDate().getTime());

        Log.d(LOG_TAG, "is finished. authInfo:" + auth.toString());

        return auth;
    }

    public void setGuestLoginAuthListenerInstance(GuestLoginAuthListener listener) {
        Log.d(LOG_TAG, "is called.");

        // instanceof is false only for null, so this stores the argument as given; the listener is
        // static and shared across calls.
        if (listener instanceof GuestLoginAuthListener) {
            mGuestLoginAuthListenerInstance = listener;
        } else {
            mGuestLoginAuthListenerInstance = null;
        }

        Log.d(LOG_TAG, "is finished.");
    }

    private GuestLoginAuthInfo getGuestLoginAuthInfoInstance() {
        Log.d(LOG_TAG, "is called.");

        return mGuestLoginAuthInfoInstance;
    }

    private void setGuestLoginAuthInfoInstance(GuestLoginAuthInfo authInfoInstance) {
        Log.d(LOG_TAG, "is called.");

        mGuestLoginAuthInfoInstance = authInfoInstance;

        Log.d(LOG_TAG, "is finished.");
    }

    private String getVersion() {
        return Version.getVersion();
    }

    /**
     * Clears the in-memory auth info and blanks every stored key. The next execute then finds no
     * UUID or MID and sends an add-user request with a new UUID.
     */
    public boolean resetStoredData() {
        Log.d(LOG_TAG, "is called.");

        if (mPrefs == null || mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");

            return false;
        }

        mGuestLoginAuthInfoInstance.resetStoredAuthInfo();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("UUID", "");
        editor.putString("MID", "");
        editor.putString("accessToken", "");
        editor.putString("refreshToken", "");
        editor.putLong("expiresDate", 0);

        // commit writes synchronously, so the cleared values are on disk before this returns true.
        editor.commit();

        Log.d(LOG_TAG, "is finished.");

        return true;
    }

    /**
     * Built with the no-argument Handler constructor during class initialization, so it uses the
     * Looper of the thread that first loads this class. msg.what holds the request type, arg1 the
     * HTTP status and obj the response body string.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "Received MSG." + msg.what + ", " + msg.arg1 + ", " + msg.arg2 + ", " + msg.obj);

            if (mGuestLoginAuthInfoInstance == null) {
                Log.e(LOG_TAG, "GuestLoginAuthInfo is null!!!");
            } else {
                JSONObject jsonObject = null;

                // Only 4097 and 4098 are handled. Any other what value is only logged, and the
                // pending service reference is left in place.
                switch(msg.what) {

                    // add user response
                    case 4097: {
                        // Only HTTP 200 bodies are parsed as JSON; any other status passes arg1
                        // and the raw body straight to the listener.
                        if (msg.arg1 == 200) {
                            try {
                                jsonObject = new JSONObject((String)msg.obj);
                                int statusCode = jsonObject.getInt("statusCode");
                                // A statusCode of 0 marks success; any other value is passed to
                                // the listener with a null auth result.
                                if(statusCode == 0) {
                                    mGuestLoginAuthInfoInstance.setStrMID(jsonObject.getString("MID"));
                                    mGuestLoginAuthInfoInstance.setStrAccessToken(jsonObject.getString("accessToken"));
                                    mGuestLoginAuthInfoInstance.setStrRefreshToken(jsonObject.getString("refreshToken"));
                                    // Expiry is now plus expireTime seconds, widened to long by
                                    // 1000L; for example, expireTime 86400 puts it 86,400,000 ms
                                    // ahead.
                                    mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jsonObject.getInt("expireTime") * 1000L)));
                                    mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

                                    // store response data
                                    SharedPreferences.Editor editor = mPrefs.edit();

                                    // All four values are encrypted before any put. If one
                                    // encryption throws, nothing is staged, the commit below
                                    // writes nothing, and the listener still receives the success
                                    // result held in memory.
                                    try {
                                        // The locally generated UUID is persisted only here, on
                                        // the first successful add-user.
                                        String encUUID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrUUID());
                                        String encMID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrMID());
                                        String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
                                        String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());

                                        Log.d(LOG_TAG, encUUID + ", " + encMID + ", " + encAccessToken + ", " + encRefreshToken);

                                        editor.putString("UUID", encUUID);
                                        editor.putString("MID", encMID);
                                        editor.putString("accessToken", encAccessToken);
                                        editor.putString("refreshToken", encRefreshToken);
                                        editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
                                    }
                                    editor.commit();

                                    if(mGuestLoginAuthListenerInstance != null) {
                                        Log.i(LOG_TAG, "ADD_USER is sucessed.");
                                        // Fetches the credentials through the singleton, since
                                        // getAuthInfo is an instance method and this handler is
                                        // static.
                                        mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jsonObject.getInt("statusCode"), jsonObject.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
                                    } else {
                                        Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                    }
                                } else {
                                    if (mGuestLoginAuthListenerInstance != null) {
                                        Log.i(LOG_TAG, "ADD_USER is failed.");
                                        mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jsonObject.getInt("statusCode"), jsonObject.getString("statusMessage"), null);
                                    } else {
                                        Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(mGuestLoginAuthListenerInstance != null) {
                                    Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing." );
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : " + e.toString(), null );
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            }
                        } else {
                            // HTTP error
                            if(mGuestLoginAuthListenerInstance != null) {
                                String msgString = (String)msg.obj;
                                Log.e(LOG_TAG, "server returns HTTP error. message: " + msgString );
                                mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, msgString, null );
                            } else {
                                Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                            }
                        }

                        Log.d(LOG_TAG, "ADD_USER message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());

                        Log.d(LOG_TAG, "ADD_USER CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

                        // Reached on every 4097 path; clearing the service lets a later execute
                        // call start a new request.
                        mGuestLoginAuthServiceInstance = null;
                    }
                    break;

                    // refresh token response
                    case 4098: {
                        if (msg.arg1 == 200) {
                            try {
                                jsonObject = new JSONObject((String)msg.obj);
                                int statusCode = jsonObject.getInt("statusCode");

                                if(statusCode == 0) {

                                    mGuestLoginAuthInfoInstance.setStrAccessToken(jsonObject.getString("accessToken"));
                                    mGuestLoginAuthInfoInstance.setStrRefreshToken(jsonObject.getString("refreshToken"));
                                    // Uses the same expiry rule as add-user: now plus expireTime
                                    // seconds.
                                    mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jsonObject.getInt("expireTime") * 1000L)));
                                    mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

                                    SharedPreferences.Editor editor = mPrefs.edit();

                                    // Same all-or-nothing staging as add-user, covering only the
                                    // two tokens and the expiry.
                                    try {
                                        String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
                                        String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());

                                        Log.d(LOG_TAG, encAccessToken + ", " + encRefreshToken);

                                        editor.putString("accessToken", encAccessToken);
                                        editor.putString("refreshToken", encRefreshToken);
                                        editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());

                                    } catch (Exception e) {
                                        Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
                                    }
                                    editor.commit();

                                    if(mGuestLoginAuthListenerInstance != null) {
                                        Log.i(LOG_TAG, "REFRESH_TOKEN is sucessed.");

                                        mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jsonObject.getInt("statusCode"), jsonObject.getString("statusMessage"), GuestLoginCore.getInstance().getAuthInfo());
                                    } else {
                                        Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                    }
                                } else {
                                    if (mGuestLoginAuthListenerInstance != null) {
                                        Log.i(LOG_TAG, "REFRESH_TOKEN is failed.");
                                        mGuestLoginAuthListenerInstance.onAuthAsyncComplete(jsonObject.getInt("statusCode"), jsonObject.getString("statusMessage"), null);
                                    } else {
                                        Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mGuestLoginAuthListenerInstance != null) {
                                    Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing." );
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, "server returns valid data, but it fails on JSON parsing. e : " + e.toString(), null );
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            }
                        } else {
                            // HTTP error
                            if (mGuestLoginAuthListenerInstance != null) {
                                String msgString = (String)msg.obj;
                                Log.e(LOG_TAG, "server returns HTTP error. message: " + msgString );
                                mGuestLoginAuthListenerInstance.onAuthAsyncComplete(msg.arg1, msgString, null );
                            } else {
                                Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                            }
                        }

                        Log.d(LOG_TAG, "REFRESH_TOKEN message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());

                        Log.d(LOG_TAG, "REFRESH_TOKEN CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());

                        // Cleared after every refresh response, so the next execute call can
                        // create a new service.
                        mGuestLoginAuthServiceInstance = null;
                    }

                    break;
                }
            }

            Log.d(LOG_TAG, "Received MSG end.");
        }
    };
}
