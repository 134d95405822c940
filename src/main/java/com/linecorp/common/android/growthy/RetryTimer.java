/*
 * Schedules one retry task at a time on a Timer, with a delay in seconds that grows after each
 * scheduling by adding or multiplying a step, capped at a maximum. Each setRetryTask call replaces
 * the previous Timer, schedules the task at the current delay, then advances the delay and the
 * retry count. cancel stops the Timer and resets both values to their starting values.
 */
package com.linecorp.common.android.growthy;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

class RetryTimer {

    public enum IncreaseMode
    {
        ADD,
        MUL
    }

    public RetryTimer() {
        // A max retry count of 0 turns the limit off, because setRetryTask only checks the limit
        // when it is positive.
        this(3, 3, IncreaseMode.MUL, 60, 0);
    }

    public static RetryTimer defaultTimer() {
        return new RetryTimer(3, 3, IncreaseMode.MUL, 60, 10);
    }

    public RetryTimer(int firstDelay, int increaseDelay, IncreaseMode increaseMode, int maxDelay, int maxRetryCount) {
        mCurrentDelay = firstDelay;
        mFirstDelay = firstDelay;
        mIncreaseDelay = increaseDelay;
        mIncreaseMode = increaseMode;
        mMaxDelay = maxDelay;
        mMaxRetryCount = maxRetryCount;

        mCurrentRetryCount = 0;
    }

    public void cancel() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mCurrentDelay = mFirstDelay;
        mCurrentRetryCount = 0;
    }

    public void setRetryTask(TimerTask retryTask) {

        // With a 3s start, a x3 step and a 60s cap, successive retries wait 3, 9, 27, 60, 60
        // seconds. The check runs before scheduling, so with a limit of 10 the eleventh call
        // cancels instead of scheduling.
        if(mMaxRetryCount > 0 && mCurrentRetryCount >= mMaxRetryCount) {
            GLog.e(TAG, "Exceed max retry count. stop retry.");
            cancel();
            return;
        }

        GLog.i(TAG, "Retry at " + mCurrentDelay +  "s after.");
        GLog.i(TAG, "Current retry count is " + mCurrentRetryCount);

        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(mUUID);

        mTimer.schedule(retryTask, mCurrentDelay * 1000);
        mCurrentDelay = Math.min((mIncreaseMode.equals(IncreaseMode.ADD))? mCurrentDelay + mIncreaseDelay : mCurrentDelay * mIncreaseDelay, mMaxDelay);
        mCurrentRetryCount++;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RetryTimer)) return false;
        return this.mUUID.equals(((RetryTimer) obj).getmUuid());
    }

    private String getmUuid() {
        return mUUID;
    }

    private static final String TAG = RetryTimer.class.getSimpleName();

    private final String mUUID;
    private final int mFirstDelay;
    private final int mIncreaseDelay;
    private final IncreaseMode mIncreaseMode;
    private final int mMaxDelay;
    private final int mMaxRetryCount;
    private int mCurrentDelay;
    private int mCurrentRetryCount = 0;
    private Timer mTimer;

    {
        // This runs before every constructor body, so each instance gets its own random UUID. The
        // UUID names its Timer threads and is the only thing equals compares.
        mUUID = UUID.randomUUID().toString();
        mTimer = new Timer(mUUID);
    }
}
