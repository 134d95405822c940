/*
 * Sends a heartbeat every two minutes while the device has a network connection. start() schedules
 * the next heartbeat and registers for network changes; a disconnect cancels the timer, and a
 * reconnect schedules it again. Each expiry sends a heartbeat, either collects or flushes purchase
 * data, and sets a new one-shot timer, which keeps the cycle going. Network callbacks and timer
 * expiries are both posted to the main looper. suspend() records the current time as the due time,
 * so the next start fires at once.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

class HBScheduler implements NetworkReachability.ConnectionListener {
    private static final String  TAG  = HBScheduler.class.getSimpleName();

    // HeartBeat 호출 주기 ( 2분 ) , 2 * 60 * 1000L;
    private static final long    INTERVAL_MILLSECOND = 2 * 60 * 1000L;

    private HBTimer  mHBTimer;

    // HeartBeat 이벤트를 호출 가능한 시간을 설정한다. System.currentTimeMillis()와 비교해서 HeartBeat 이벤트 호출을 판단함.
    private long mNextExipreTime = 0L;
    /**
     * Starts true, so the first heartbeat that is actually sent collects purchases, and the second
     * flushes the purchase queue.
     */
    private boolean  fetchPurchase = true;

    private GrowthyContext  mContext;

    HBScheduler(GrowthyContext context) {
        GLog.d(TAG, "Create HBScheduler");
        mContext = context;
        mHBTimer = new HBTimer(mContext);
    }

    public void start() {
        wakeupHeartBeat();
        beginWatchNwStat();
    }

    public void suspend() {
        endWatchNwStat();
        sleepHeartBeat();
        // Marking the due time as now makes the next wakeupHeartBeat treat it as reached and send
        // a heartbeat immediately instead of waiting out the remaining interval.
        mNextExipreTime = System.currentTimeMillis();
    }

    public boolean isRunning() {
        if (mHBTimer != null) {
            return mHBTimer.isRunning();
        }

        return false;
    }


    /**
     * Runs on the main looper. A disconnect cancels only the timer and keeps mNextExipreTime, so a
     * reconnect resumes the same schedule.
     */
    private void changeCurrentNwStatus( final boolean isConnect ) {
        GLog.d(TAG, "changeCurrentNwStatus :[" + isConnect + "]");
        if (isConnect) {

            if( null != mContext ) {
                if (mContext.canSendLog(GrowthyEvent.Type.HEARTBEAT)) {
                    GLog.d(TAG, "Do try to WakeupHeartBeat.");
                    wakeupHeartBeat();
                }
            }
        } else {
            GLog.d(TAG, "Do sleepHeartBeat.");
            sleepHeartBeat();
        }
    }

    /**
     * 네트워크가 연결되어 있을 때 HeartBeat 타이머를 다시 설정한다.
     * 다음 만기 시각이 이미 지났다면 바로 만기 처리(doExpire)하고,
     * 아니라면 남은 시간만큼 타이머를 설정한다.
     * 타이머가 이미 동작 중이면 아무것도 하지 않는다.
     */

    private void wakeupHeartBeat() {
        // Nothing is scheduled offline; a later connect event retries through
        // changeCurrentNwStatus.
        if( !NetworkReachability.isNetworkConnected() ) {
            return;
        }

        final long cTime = System.currentTimeMillis();
        // Example: due 100000, now 130000 means it is past due, so doExpire sends at once. Due
        // 200000, now 130000 sets a timer for the remaining 70000 ms.
        if (mNextExipreTime < cTime) {
            GLog.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + cTime);
            if (!isRunning()) {
                GLog.d(TAG, "Timer is NOT running now. - Calls doExpire()");
                doExpire();
            } else {
                GLog.d(TAG, "Timer is running now[1].");
            }
        } else {
            GLog.d(TAG, "nextExipreTime:" + mNextExipreTime + ", current:" + cTime);
            if (!isRunning()) {
                GLog.d(TAG, "Timer is NOT running now. - Calls setTimer");
                if( null != mHBTimer ) {
                    mHBTimer.setTimer(mNextExipreTime - cTime, "ModuleHeartBeat", createTimerRunnable());
                } else {
                    GLog.e(TAG, "HBTimer is empty(null). Skip to setTimer.");
                }
            } else {
                GLog.d(TAG, "Timer is running now[2].");
            }
        }
    }


    /**
     * 작업중인 Growthy HeartBeat 작업을 중지합니다.<br>
     */
    private void sleepHeartBeat() {
        if( null != mHBTimer ) {
            mHBTimer.cancelTimer();
        } else {
            GLog.d(TAG, "HBTimer is empty. skip to call cancelTimer");
        }
    }


    /**
     * HeartBeat를 전송하고 다음 주기의 타이머를 설정한 뒤 다음 만기 시각을 갱신한다.<br>
     * 만기 시각이 한 주기 이상 지났다면 현재 시각을 기준으로 다시 계산한다.
     */
    private void doExpire() {
        // setTimer cancels any pending timer first, so at most one heartbeat timer is ever
        // pending.
        expireHeartBeat();
        GLog.d(TAG, "Calls setTimer");
        if( null != mHBTimer ) {
            mHBTimer.setTimer(INTERVAL_MILLSECOND, "ModuleHeartBeat", createTimerRunnable());
        } else {
            GLog.e(TAG, "HBTimer is empty(null). Skip to setTimer.");
        }
        // Zero means no schedule exists yet, so counting starts from now.
        if (mNextExipreTime == 0) {
            mNextExipreTime = System.currentTimeMillis();
        }
        // If more than one interval late, rebase on now. Due 100000, now 400000 gives a next due
        // time of 520000. Due 100000, now 150000 gives 220000, which keeps the cadence. The timer
        // itself always uses a full interval from now.
        if (mNextExipreTime + INTERVAL_MILLSECOND < System.currentTimeMillis()) {
            mNextExipreTime = System.currentTimeMillis();
        }
        mNextExipreTime += INTERVAL_MILLSECOND;
        GLog.d(TAG, "timer next expire:" + mNextExipreTime);
    }

    /**
     * setTimer를 위한 Runnable을 반환
     */
    private Runnable createTimerRunnable() {
        // Each expiry builds a fresh runnable that calls doExpire again, which chains the
        // heartbeats indefinitely.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        };

        return runnable;
    }

    /**
     * 타이머 만기 시 HeartBeat를 전송한다.
     */
    private void expireHeartBeat() {
        sendHeartbeat();
    }

    /**
     * heartbeat 전송
     */
    private void sendHeartbeat() {
        // When heartbeats are disallowed, nothing is sent and the purchase toggle is left
        // unchanged.
        if (!mContext.canSendLog(GrowthyEvent.Type.HEARTBEAT)) {
            return;
        }

        mContext.getServerCommunicater().sendHeartbeat(
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream in, int httpstatus, Exception execption) {
                        // Only HTTP 200 counts as success; the outcome is only logged and is never
                        // retried.
                        if( 200 == httpstatus ) {
                            GLog.i(TAG, "sendHeartbeat OK");
                        } else {
                            GLog.e(TAG, "sendHeartbeat NG");
                        }

                    }
                });

        // 구매 정보 수집과 구매 큐 전송을 번갈아 수행한다.
        if (fetchPurchase) {
            mContext.trackInAppPurchase();
        } else {
            mContext.flushPurchaseQueue();
        }
        fetchPurchase = !fetchPurchase;
    }


    //----------------------------------------------------------------------------------------------------------------------------------------------------------//
    private void beginWatchNwStat() {
        NetworkReachability.registNwChangeListener(this);
    }

    private void endWatchNwStat() {
        NetworkReachability.unregistNwChangeListener(this);
    }

    /**
     * 네트워크 상태변경시에 수신받는 리스너는 메인 스레드가 아닐수 있기때문에 핸들러를 통해 메인 스레드에서 상태를 변경합니다.<br>
     *
     * The network change listener may not run on the main thread,
     * so the status change is posted to the main looper through a handler.
     */
    @Override
    public void onChangeCurNwStat(final boolean isConnect) {
        // The callback thread is not known, so the change is handed to the main looper.
        Context context = mContext.getApplicationContext();
        if( null != context ) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    changeCurrentNwStatus( isConnect );
                }
            });
        }
    }

    /**
     * Wraps java.util.Timer for a single delayed run. Each setTimer creates a new Timer with its
     * own thread, and isRunning requires both the timer and the task to be set.
     */
    private static class HBTimer {
        private Timer    mTimer = null;
        private TimerTask mTimerTask = null;
        GrowthyContext  mContext = null;

        private HBTimer(GrowthyContext context) {
            mContext = context;
        }

        public boolean isRunning() {
            return (mTimer != null && mTimerTask != null);
        }

        // interval = millisec
        public synchronized void setTimer(long interval, String timerId, Runnable runnable) {
            cancelTimer();

            mTimer = new Timer(timerId);
            mTimerTask = new HBTimerTask(runnable);
            // Scheduled once, not repeating; the next run is set by doExpire.
            mTimer.schedule(mTimerTask, interval);
        }

        public synchronized void cancelTimer() {
            if (isRunning()) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;

                mTimerTask.cancel();
            }
            // The task is cleared even when only it remained set, for example after it fired.
            mTimerTask = null;
        }

        /**
         * run() executes on the Timer's background thread.
         */
        private class HBTimerTask extends TimerTask {
            private Runnable runnable;

            HBTimerTask(Runnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                // A one-shot timer is discarded once it fires to stop its thread; isRunning then
                // reports false, so wakeupHeartBeat may reschedule.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                // When a context is present, the expiry is passed to the main looper rather than
                // run on the timer thread.
                if( null != mContext || null == mTimerTask) {
                    new Handler(mContext.getApplicationContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // If setTimer or cancelTimer replaced or cleared the task before this
                            // post ran, this expiry is stale and dropped.
                            if( HBTimerTask.this != mTimerTask ) {
                                return;
                            }
                            if( null != mTimerTask ) {
                                mTimerTask.cancel();
                                mTimerTask = null;
                            }

                            // Usually doExpire, run here on the main thread.
                            runnable.run();
                        }
                    });
                } else if( null != mTimerTask) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            }
        }

    }


}
