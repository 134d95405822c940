/*
 * Drives a recurring heartbeat that calls SCCImpl.expireHeartBeat every intervalMillis through a
 * single SCCTimer while the manager is not paused and the network is connected. start and resume
 * clear the pause flag, register for network-change callbacks and try to wake the heartbeat, and
 * suspend reverses all three. nextExipreTime keeps the scheduled deadline between runs. When
 * waking, the heartbeat fires at once if that deadline has passed, and otherwise only the time
 * still left is waited. Network callbacks are posted to the main looper, so state changes always
 * run there.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.os.Handler;

import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCReachability;
import com.linecorp.common.android.scc.util.SCCTimer;

public class SCCTimeCycleManager implements SCCReachability.ConnectionListener {
    private static final String TAG = SCCTimeCycleManager.class.getName();
    
    private SCCTimer cnlTimer = new SCCTimer();
    /**
     * 2*60*1000 = 120000 ms, or two minutes between heartbeats.
     */
    private long intervalMillis = 2*60*1000; // ms, Default
    private boolean isPaused = false;
    /**
     * Zero means no heartbeat has fired yet, and doExpire seeds the value from the clock on its
     * first run.
     */
    private long nextExipreTime = 0;
    
    SCCTimeCycleManager() {
        Log.d(TAG, "create SCCTimeCycleManager");
    }
    
    public long getIntervalMillis() {
        return intervalMillis;
    }
    
    void start(Context context) {
        isPaused = false;
        beginWatchNwStat(context);
        tryToWakeupHeartBeat();
    }
    
    void resume(Context context) {
        isPaused = false;
        beginWatchNwStat(context);
        tryToWakeupHeartBeat();
    }

    void suspend(Context context) {
        isPaused = true;
        endWatchNwStat(context);
        sleepHeartBeat();
    }
    
    private void changeCurrentNwStatus(boolean onLine) {
        Log.d(TAG, "changeCurrentNwStatus :["+onLine+"]");
        // While paused, network changes are ignored; resume checks the state again itself.
        if (!isPaused) {
            if (onLine) {
                Log.d(TAG, "Do tryToWakeupHeartBeat.");
                tryToWakeupHeartBeat();
            } else {
                Log.d(TAG, "Do sleepHeartBeat.");
                sleepHeartBeat();
            }
        }
    }

    private void tryToWakeupHeartBeat() {
        // When offline nothing is scheduled, and a later online callback tries again.
        if (SCCReachability.isNetworkConnected()) {
            if (nextExipreTime < System.currentTimeMillis()) {
                Log.d(TAG, "nextExipreTime:"+nextExipreTime+", current:"+System.currentTimeMillis());
                // Checking isRunning keeps a second timer from being armed when one is already
                // pending.
                if (cnlTimer.isRunning() == false) {
                    Log.d(TAG, "cnlTimer is NOT running now. - Calls doExpire()");
                    doExpire();
                } else {
                    Log.d(TAG, "cnlTimer is running now[1].");
                }
            } else {
                Log.d(TAG, "nextExipreTime:"+nextExipreTime+", current:"+System.currentTimeMillis());
                if (cnlTimer.isRunning() == false) {
                    Log.d(TAG, "cnlTimer is NOT running now. - Calls setTimer");
                    // Waits only for the rest of the interval; if the deadline is 30000 ms away,
                    // the timer is set for 30000 ms and doExpire then starts the full cycle.
                    cnlTimer.setTimer(nextExipreTime-System.currentTimeMillis(), "ModuleHeartBeat",
                            new Runnable() {
                                @Override
                                public void run() {
                                    doExpire();
                                }
                            });
                } else {
                    Log.d(TAG, "cnlTimer is running now[2].");
                }
            }
        }
    }

    private void sleepHeartBeat() {
        Log.d(TAG, "is called.");
        // Cancelling leaves nextExipreTime as it is, so a later wake can work out how much time is
        // left or fire right away.
        cnlTimer.cancelTimer();
    }

    private void doExpire() {
        Log.d(TAG, "is called.");
        expireHeartBeat();
        Log.d(TAG, "Calls setTimer");
        // Each firing arms the next one, and this chaining is what makes the heartbeat repeat.
        cnlTimer.setTimer(intervalMillis, "ModuleHeartBeat", new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        });
        if (nextExipreTime == 0) {
            nextExipreTime = System.currentTimeMillis();
        }
        // Moves the deadline up to now when a whole interval was missed. First run at t=10000: 0
        // becomes 10000, then 130000. On time at 130000: 250000. Woken at 500000 with 130000
        // stored: 250000 < 500000, so it is reset and becomes 620000.
        if (nextExipreTime + intervalMillis < System.currentTimeMillis()) {
            nextExipreTime = System.currentTimeMillis();
        }
        nextExipreTime += intervalMillis;
        Log.d(TAG, "timer next expire:"+nextExipreTime);
        Log.d(TAG, "expire");
    }
    
    private void expireHeartBeat() {
        Log.d(TAG, "is called.");
        SCCImpl.getInstance().expireHeartBeat();
    }
    
    private void beginWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        SCCReachability.registNwChange(context, this);
    }
    
    private void endWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        SCCReachability.unregistNwChange(context, this);
    }

    @Override
    public void onChangeCurNwStat(final boolean onLine) {
        Log.d(TAG, "is called.");
        // Without a context there is no looper to post to, so the callback is dropped.
        final Context context = SCCImpl.getInstance().getContext(); 
        if (context != null) {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    changeCurrentNwStatus(onLine);
                }
            });
        }
    }
}
