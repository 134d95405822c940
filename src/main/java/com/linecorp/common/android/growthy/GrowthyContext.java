/*
 * Holds the shared state of a Growthy logging session: app and user identity, login type, logging
 * option, instance, session and log IDs, and play and return timing. Events enter through
 * postGrowthyEvent. A start event needs a non-empty user ID and passes canSendLogWithLoginType
 * before it sets the started flag. Events go to an Otto bus on which the ServerCommunicater is
 * registered, and a stop event flushes queued purchases before clearing the flag. setUserId must
 * run before a start event is accepted. getReturnTime and getPlayTime share the in-memory play
 * start time and a finish time stored in SharedPreferences.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.linecorp.pion.promotion.internal.util.PromotionAdvertisingId;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class GrowthyContext {

    private static final String TAG = GrowthyContext.class.getSimpleName();

    private Context mAndroidContext;

    private String mAndroidId;

    private Bus mEventBus;

    private String mAppId;

    private GrowthyManager.LoginType mLoginType = GrowthyManager.LoginType.BEFORE_LOGIN;

    private String mUserId;

    private String mProviderKey;

    private String mMarketCode;

    private boolean mFirstExecuted;

    private GrowthyManager.GrowthyLoggingOption mLoggingOption;

    private boolean mTrackAllUser;

    private ExecutorService mExecutorService;

    private ServerCommunicater mServerCommunicator;

    private Calendar mPlayStartTime;

    private GrowthyIABEventManager mIABEventManager;

    private static final String DEFAULT_MARKET_CODE = "gp";

    /**
     * The 62-character pool that randomString draws from.
     */
    private static String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Seconds since the epoch at construction, cast to int; session IDs measure their relative
     * time from this value.
     */
    private int mInstanceTime;

    /**
     * Has the form "<instance seconds>-<4 random chars>", for example "1234567890-aB3x", and stays
     * fixed for the life of this object.
     */
    private String mInstanceID;

    private String mSessionID;

    /**
     * Raised once per start event that gets past the already-started and empty-user-ID checks,
     * even if the login gate then refuses it.
     */
    private AtomicInteger mSessionIndex;

    /**
     * Raised by each getLogID call, so log IDs are 1, 2, 3 and so on within one instance.
     */
    private AtomicInteger mSequenceIndex;

    private boolean mStarted = false;

    protected GrowthyContext(Context context, String appId, GrowthyManager.GrowthyPhase phase, boolean trackAllUser, GrowthyManager.GrowthyLoggingOption loggingOption) {
        mAndroidContext = context;
        mAndroidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // The queue must exist before anything can enqueue or flush; its field declaration sits
        // further down.
        mQueuePurchaseLog = new LinkedList<JSONObject>();

        // ThreadEnforcer.ANY lets events be posted from any thread, not only the main thread.
        mEventBus = new Bus(ThreadEnforcer.ANY);
        // A single-thread executor runs submitted network requests one at a time, in submission
        // order.
        mExecutorService = Executors.newSingleThreadExecutor();

        mAppId = appId;
        mMarketCode = DEFAULT_MARKET_CODE;
        mTrackAllUser = trackAllUser;
        mLoggingOption = loggingOption;

        if (TextUtils.isEmpty(mMarketCode)) {
            GLog.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = DEFAULT_MARKET_CODE;
        }
        
        // Depends on mAndroidContext being set first, because checkFirstExecuted reads preferences
        // through getApplicationContext.
        mFirstExecuted = checkFirstExecuted();

        mServerCommunicator = new ServerCommunicater(phase, this);

        mSessionIndex = new AtomicInteger(0);
        mSequenceIndex = new AtomicInteger(0);
        mInstanceTime = (int)(System.currentTimeMillis() / 1000);
        mInstanceID = String.format("%d-%s", mInstanceTime, randomString(4));
        // Before any start event the session ID uses index 0, for example "0-0-Qm7t".
        mSessionID = generateSessionId();



        mIABEventManager = new GrowthyIABEventManager(context);

        // Registering the communicator is what lets events posted on the bus reach the server
        // side.
        mEventBus.register(mServerCommunicator);

    }

    public String getAndroidId() {
        return mAndroidId;
    }

    protected void trackInAppPurchase() {

        if (mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }

        mIABEventManager.trackPurchaseData();
    }

    private Queue<JSONObject> mQueuePurchaseLog;

    /**
     * Both this method and flushPurchaseQueue lock the queue object, so adds cannot interleave
     * with a drain.
     */
    protected void enquePurchaseObject(JSONObject data) {
        synchronized (mQueuePurchaseLog) {
            mQueuePurchaseLog.add(data);
        }
    }

    /**
     * Checks run in a fixed order: logging option, user ID, empty queue, then the login gate. If
     * the gate refuses, the queued purchases are discarded, not kept for later. Otherwise each
     * polled object is wrapped in a GrowthyPurchaseEvent and sent through postGrowthyEvent, which
     * posts it straight to the bus because it is neither a start nor a stop event.
     */
    protected void flushPurchaseQueue() {

        if (mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }

        if (TextUtils.isEmpty(mUserId)) {
            GLog.d(TAG, "UserID is Empty. Cannot send purchase.");
            return;
        }

        synchronized (mQueuePurchaseLog) {
            if (mQueuePurchaseLog.size() == 0) {
                GLog.d(TAG, "purchase item not exist.");
                return;
            }

            if (!canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE)) {
                mQueuePurchaseLog.clear();
                return;
            }

            GLog.d(TAG, "flush purchase queue.");
            JSONArray arrayPurchase = new JSONArray();
            while (!mQueuePurchaseLog.isEmpty()) {
                JSONObject p = mQueuePurchaseLog.poll();
                arrayPurchase.put(p);

                GrowthyEvent event = new GrowthyPurchaseEvent(p);
                postGrowthyEvent(event);
            }
            GLog.d(TAG, "");
        }
    }

    /**
     * With session index 1, called 75 seconds after construction, this yields something like
     * "1-75-Xy9q".
     */
    private String generateSessionId() {
        int now = (int)(System.currentTimeMillis() / 1000);
        int relativeTime = now - mInstanceTime;

        return mSessionIndex.toString() + "-" + relativeTime + "-" + randomString(4);
    }

    public boolean isFirstExecuted() {
        return mFirstExecuted;
    }

    /**
     * The first run ever stores the current time in milliseconds and returns true. Any later
     * construction finds a positive stored value and returns false. apply() writes asynchronously.
     */
    private boolean checkFirstExecuted() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("GROWTHY_COMMON_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        long firstTime = prefs.getLong("GROWTHY_Key_First_Execute_Time", 0);

        if (firstTime > 0) {
            GLog.d(TAG, "first exection time : " + new Date(firstTime));

            // Have been executed
            return false;
        }

        GLog.d(TAG, "first exection");

        // save first execution time.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("GROWTHY_Key_First_Execute_Time", (new Date()).getTime());
        editor.apply();

        return true;
    }

    /**
     * The order of checks matters. PURCHASE_ALL lets purchase events through before the login
     * check. PURCHASE_NONE blocks purchases. Unless all users are tracked, only LINE_LOGIN passes.
     * PURCHASE_ONLY blocks everything except purchases. Example: PURCHASE_ONLY with trackAllUser
     * false, BEFORE_LOGIN and a PURCHASE event fails at the login check.
     */
    protected boolean canSendLogWithLoginType(GrowthyEvent.Type eventType) {
        if (mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL &&
                eventType == GrowthyEvent.Type.PURCHASE) {
            return true;
        }

        if (mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE &&
                eventType == GrowthyEvent.Type.PURCHASE) {
            GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")");
            return false;
        }

        if (mTrackAllUser == false && mLoginType != GrowthyManager.LoginType.LINE_LOGIN) {
            GLog.d(TAG, ">> cannot send log. (login type : " + mLoginType + " / track all user : " + mTrackAllUser + ")");
            return false;
        }

        if (mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ONLY
            && eventType != GrowthyEvent.Type.PURCHASE) {
            GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")");
            return false;
        }

        return true;
    }

    /**
     * Adds the requirement that a start event has been accepted; the login and option rules are
     * then applied as for canSendLogWithLoginType.
     */
    protected boolean canSendLog(GrowthyEvent.Type eventType) {
        if (!mStarted) {
            GLog.d(TAG, ">> cannot send log. not started. (" + eventType + ")");
            return false;
        }

        return canSendLogWithLoginType(eventType);
    }

    private void setStarted(boolean started) {
        mStarted = started;
    }

    /**
     * When the executor is null or shut down, the request is dropped without running; it is not
     * queued for later.
     */
    protected void submitNetworkRequest(Runnable request) {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.submit(request);
        }
        else {
            GLog.d(TAG, "executor is stopped. cannot send log.");
        }
    }

    protected void registerGrowthyManager(GrowthyOnlineManager growthyManager) {
        mEventBus.register(growthyManager);
    }

    /**
     * For a start event, the session index and session ID are renewed and purchase tracking begins
     * before the login gate is checked. A refused start therefore still uses up a session number
     * but leaves mStarted false and posts nothing.
     */
    protected void postGrowthyEvent(GrowthyEvent event) {

        if (event instanceof GrowthyStartEvent) {
            if (mStarted) {
                GLog.d(TAG, "Already Started.");
                return;
            }

            if (TextUtils.isEmpty(mUserId)) {
                GLog.d(TAG, "UserID is Empty. Cannot start GROWTHY.");
                return;
            }

            GLog.d(TAG, "GROWTHY Start.");

            mSessionIndex.incrementAndGet();
            mSessionID = generateSessionId();

            trackInAppPurchase();

            if (!canSendLogWithLoginType(GrowthyEvent.Type.START)) {
                return;
            }

            setStarted(true);
        }

        // Events that are neither start nor stop reach the bus here with no check in this method.
        mEventBus.post(event);

        // The stop event is posted first. Queued purchases are then flushed while mStarted is
        // still true, and only afterwards is the flag cleared.
        if (event instanceof GrowthyStopEvent) {
            GLog.d(TAG, "GROWTHY Stop.");
            flushPurchaseQueue();
            setStarted(false);
        }
    }

    protected String getAppId() {
        return mAppId;
    }

    protected String getMarketCode() {
        return mMarketCode;
    }

    protected GrowthyManager.LoginType getLoginType() {
        return  mLoginType;
    }

    protected String getUserId() {
        return mUserId;
    }

    protected String getProviderKey() {
        return mProviderKey;
    }

    /**
     * All three values are replaced together; a later start event needs userId to be non-empty.
     */
    protected void setUserId(String userId, GrowthyManager.LoginType loginType, String providerKey) {
        mUserId = userId;
        mLoginType = loginType;
        mProviderKey = providerKey;
    }

    protected Context getApplicationContext() {
        return mAndroidContext;
    }

    protected void setApplicationContext(Context context) {
        mAndroidContext = context;
    }

    protected ServerCommunicater getServerCommunicater() {
        return mServerCommunicator;
    }

    protected String getAdvertisingIdentifier() {
        return PromotionAdvertisingId.getASIdentifier(getApplicationContext());
    }

    protected boolean isAdvertisingIdentifierEnabled() {
        return PromotionAdvertisingId.getASIdentifierEnabled(getApplicationContext());
    }

    /**
     * Returns whole seconds since getReturnTime last set mPlayStartTime, or 0 if it never did. It
     * also records the current finish time as a side effect.
     */
    protected long getPlayTime() {
        if (mPlayStartTime == null) {
            return 0;
        }

        Calendar currentTime = Calendar.getInstance();

        Date now = new Date();
        currentTime.setTime(now);
        long playTime = (currentTime.getTimeInMillis() - mPlayStartTime.getTimeInMillis())/1000;

        // A clock moved backwards or a call in the same second gives a value of 0 or less, and
        // that is reported as 0.
        if(playTime<=0){
            GLog.d(TAG, "PlayTime is not under 0 seconds. playtime:" + playTime);
            playTime=0;
        }

        GLog.d(TAG, "PlayTime : " +  playTime + "s");

        saveFinishTimeToLocalCache();

        return playTime;
    }

    void saveFinishTimeToLocalCache() {
        //save finish  time : to obtain return time.
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Calendar currentTime = Calendar.getInstance();
        Date now = new Date();
        currentTime.setTime(now);
        DateFormat dateFormat = DateFormat.getInstance();

        // Local-time seconds: UTC milliseconds plus the zone offset, divided by 1000 and cast to
        // int. At a +9h offset this adds 32400 seconds to the UTC value.
        int finishTime = (int)((currentTime.getTimeInMillis() + currentTime.getTimeZone().getOffset(currentTime.getTimeInMillis())) / 1000);

        editor.putString("SCC_FinishTime", String.valueOf(finishTime));
        GLog.d(TAG, "save finish time : " + finishTime + ", formatted:" + dateFormat.format(currentTime.getTime()));

        editor.apply();
    }

    /**
     * Returns the minutes since the stored finish time, or 0 when none is stored. Whether or not
     * one is stored, it then resets mPlayStartTime to now and saves a fresh finish time, so each
     * call also marks the start of a new play period.
     */
    protected long getReturnTime() {
        long returnTime = 0;

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        String previousfinishTime = prefs.getString("SCC_FinishTime", null);

        Calendar currentTime = Calendar.getInstance();

        Date now = new Date();
        currentTime.setTime(now);

        int curTimestamp = (int)((currentTime.getTimeInMillis() + currentTime.getTimeZone().getOffset(currentTime.getTimeInMillis())) / 1000);

        GLog.d(TAG, "stored previous finish time : " + previousfinishTime + " / current timestamp : " + curTimestamp);

        if (previousfinishTime != null) {

            try {
                // return time per min.
                int diffSec = (curTimestamp - Integer.parseInt(previousfinishTime));
                // Integer division truncates: a stored 1000 and a current 1250 give 250 seconds,
                // which is 4 minutes.
                returnTime = diffSec/60;
                GLog.d(TAG, "returnTime : " + returnTime + "min (" + diffSec + "sec)");

                if(returnTime<=0) {
                    // anything under one minute counts as 1 minute
                    returnTime = 1;
                }

            } catch (Exception e) {
                // A stored value that is not an int leaves returnTime at 0, and the method still
                // resets the start time below.
                e.printStackTrace();
            }
        }

        if (mPlayStartTime == null) {
            mPlayStartTime = Calendar.getInstance();
        }

        Date latest = new Date();
        mPlayStartTime.setTime(latest);
        GLog.d(TAG, "new start time :" +  mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));

        saveFinishTimeToLocalCache();

        return returnTime;
    }

    protected String getInstanceID() {
        return mInstanceID;
    }

    protected String getSessionID() {
        return mSessionID;
    }


    /**
     * Gives a sequence number plus 4 random characters, for example "3-Kp0z"; the number keeps
     * rising across sessions of the same instance.
     */
    protected String getLogID() {
        return mSequenceIndex.incrementAndGet() + "-" + randomString(4);
    }

    /**
     * A new Random is created on every call, and each character is picked uniformly from the 62
     * letters.
     */
    private String randomString( int len ){
        StringBuffer randStr = new StringBuffer();
        Random rand = new Random();

        for( int i = 0; i<len; i++){
            randStr.append(letters.charAt(rand.nextInt(letters.length())));
        }

        return randStr.toString();
    }
}
