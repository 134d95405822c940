/*
 * Receives the Growthy events posted on the Otto bus and turns each one into collector requests
 * through the context's ServerCommunicater. Start sends the return time, sends the advertising id
 * through the network executor, and starts the heartbeat. Stop flushes both event queues, sends
 * the play time and suspends the heartbeat. Custom and sequential events are stamped with the log,
 * session and instance ids and held in two lists until a flush event or a stop sends them and
 * empties the lists. Send results are only logged.
 */
package com.linecorp.common.android.growthy;

import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends what the Growthy API posts on the bus to the collector: return, play and advertising id on start and stop,
 * the heartbeat (through {@link HBScheduler}), the profile, the purchases, and the custom and sequential events,
 * which wait in a queue until a flush or a stop.
 */
class GrowthyOnlineManager {
    private static final String TAG = GrowthyOnlineManager.class.getSimpleName();

    private final GrowthyContext mContext;
    private final HBScheduler mHBScheduler;
    /**
     * Guarded by locking on the list itself, as queue and flushEvents do.
     */
    private final List<JSONObject> mCustomEvents = new ArrayList<JSONObject>();
    private final List<JSONObject> mSequentialEvents = new ArrayList<JSONObject>();

    GrowthyOnlineManager(GrowthyContext context) {
        mContext = context;
        NetworkReachability.initialize(context.getApplicationContext());
        mHBScheduler = new HBScheduler(context);
    }

    @Subscribe
    public void onStart(GrowthyStartEvent event) {
        try {
            final ServerCommunicater server = mContext.getServerCommunicater();
            server.sendReturnTime(mContext.getReturnTime(), listener("return time"));
            // the advertising id can't be read on the main thread
            mContext.submitNetworkRequest(new Runnable() {
                @Override
                public void run() {
                    server.sendAdvertisingID(mContext.getAdvertisingIdentifier(), mContext.isAdvertisingIdentifierEnabled(), listener("advertising id"));
                }
            });
            mHBScheduler.start();
        } catch (Exception e) {
            GLog.e(TAG, "start failed", e);
        }
    }

    @Subscribe
    public void onStop(GrowthyStopEvent event) {
        if (!mContext.canSendLog(GrowthyEvent.Type.PLAYTIME)) {
            return; // not started since the last stop
        }
        try {
            // The queued events go out before the play time, so a stop leaves both queues empty.
            flushEvents(mCustomEvents, GrowthyEvent.Type.EVENT);
            flushEvents(mSequentialEvents, GrowthyEvent.Type.SEQUENCE);
            mContext.getServerCommunicater().sendPlayTime(mContext.getPlayTime(), listener("play time"));
            mHBScheduler.suspend();
        } catch (Exception e) {
            GLog.e(TAG, "stop failed", e);
        }
    }

    @Subscribe
    public void onProfile(GrowthyProfileEvent event) {
        // The profile is sent at once with the event's changed flag and is never queued.
        mContext.getServerCommunicater().sendProfile(event.getProfile(), event.isChanged(), listener("profile"));
    }

    @Subscribe
    public void onPurchase(GrowthyPurchaseEvent event) {
        mContext.getServerCommunicater().sendPurchase(event.getPurchase(), listener("purchase"));
    }

    @Subscribe
    public void onCustomEvent(GrowthyCustomEvent event) {
        try {
            queue(mCustomEvents, event.toJsonObject());
        } catch (Exception e) {
            GLog.e(TAG, "custom event dropped", e);
        }
    }

    @Subscribe
    public void onSequentialEvent(GrowthySequentialEvent event) {
        try {
            queue(mSequentialEvents, event.toJsonObject());
        } catch (Exception e) {
            GLog.e(TAG, "sequential event dropped", e);
        }
    }

    @Subscribe
    public void onFlushCustomEvents(GrowthyFlushCustomEvent event) {
        flushEvents(mCustomEvents, GrowthyEvent.Type.EVENT);
    }

    @Subscribe
    public void onFlushSequentialEvents(GrowthyFlushSequentialEvent event) {
        flushEvents(mSequentialEvents, GrowthyEvent.Type.SEQUENCE);
    }

    @Subscribe
    public void onFlushAllEvents(GrowthyFlushAllEvent event) {
        flushEvents(mCustomEvents, GrowthyEvent.Type.EVENT);
        flushEvents(mSequentialEvents, GrowthyEvent.Type.SEQUENCE);
    }

    @Subscribe
    public void onUserChange(GrowthyDidUserChangeEvent event) {
        GLog.d(TAG, "user changed : " + mContext.getUserId());
    }

    /**
     * The ids are stamped at queue time, so an event keeps the session it was made in even if the
     * context's ids change before the flush.
     */
    private void queue(List<JSONObject> queue, JSONObject json) throws Exception {
        json.put("logId", mContext.getLogID());
        json.put("sessionId", mContext.getSessionID());
        json.put("instanceId", mContext.getInstanceID());
        synchronized (queue) {
            queue.add(json);
        }
    }

    private void flushEvents(List<JSONObject> queue, GrowthyEvent.Type type) {
        List<JSONObject> events;
        synchronized (queue) {
            // An empty queue makes no request at all.
            if (queue.isEmpty()) {
                return;
            }
            // Copies and clears under the lock, then sends outside it, so new events can be queued
            // during the request and a second flush cannot resend them. Example: three queued
            // events go out as one list of three, and the queue is left empty.
            events = new ArrayList<JSONObject>(queue);
            queue.clear();
        }
        // EVENT selects the custom-event request, and any other type selects the sequential one;
        // the callers here pass only EVENT or SEQUENCE.
        if (type == GrowthyEvent.Type.EVENT) {
            mContext.getServerCommunicater().sendEvents(events, listener("events"));
        } else {
            mContext.getServerCommunicater().sendSequentialEvents(events, listener("sequential events"));
        }
    }

    private ServerCommunicater.Listener listener(final String what) {
        return new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream is, int responseCode, Exception e) {
                // Only HTTP 200 counts as success. The stream and exception are ignored, and
                // events that fail to send are not queued again.
                if (responseCode == 200) {
                    GLog.i(TAG, "send " + what + " OK");
                } else {
                    GLog.e(TAG, "send " + what + " NG : " + responseCode);
                }
            }
        };
    }
}
