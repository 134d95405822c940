/*
 * Buffers tracked events in a bounded in-memory queue, moves them to disk through background jobs,
 * and hands stored data to a flush job. Bus events drive it. Start queues session records and arms
 * a five-minute timer. Stop queues play time and writes out the rest. Custom events are queued as
 * they arrive, and offline-mode changes either flush or re-arm the timer. Every disk and network
 * step is a job on a JobManager limited to one consumer, so jobs run one after another and never
 * on the caller's thread.
 */
package com.linecorp.common.android.growthy;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>GrowthyOfflineManager</code> handles the
 * offline moding.
 * It stores all event data which tracked by Growthy into local storage.
 *
 */
class GrowthyOfflineManager {
  private static final String TAG = GrowthyOfflineManager.class.getName();
  private static final int INDEX_QUEUE_SIZE = 200;
  private static final int SERIALIZE_INDEXES_TIMER_INTERVAL = 300000; // 5 min.

  private GrowthyContext mContext;
  private GrowthyStorage mStorage;
  private GrowthySerializer mSerializer;
  /**
   * Shared between the bus callbacks and the timer thread. Because its capacity is
   * INDEX_QUEUE_SIZE, addIndex serializes as soon as the queue fills.
   */
  private final BlockingQueue<GrowthyOfflineIndex> mIndexQueue = new LinkedBlockingQueue<GrowthyOfflineIndex>(INDEX_QUEUE_SIZE);
  private final HandlerThread mIndexQueueHandlerThread;
  /**
   * Bound to mIndexQueueHandlerThread's looper, so timed serialize(true) calls run on that thread,
   * not on the caller's.
   */
  private final Handler mIndexSerializationHandler;
  private JobManager mJobManager;

  GrowthyOfflineManager(GrowthyContext context) {
    Log.d(TAG, "starting...");
    mContext = context;
    mStorage = new GrowthyStorage(mContext.getApplicationContext());
    mSerializer = new GrowthySerializer(mContext.getAppId());

    Log.d(TAG, "initializing job manager...");
    // A minimum and maximum of one consumer make jobs run strictly one at a time;
    // consumerKeepAlive lets an idle consumer wait for more work before it exits.
    Configuration configuration = new Configuration.Builder(context.getApplicationContext())
        .customLogger(new CustomLogger() {
          private static final String TAG = "GrowthyOfflineManagerJobs";

          @Override
          public boolean isDebugEnabled() {
            // 3 is the debug log level
            return Log.isLoggable("", 3);
          }

          @Override
          public void d(String text, Object... args) {
            Log.d(TAG, String.format(text, args));
          }

          @Override
          public void e(Throwable t, String text, Object... args) {
            Log.e(TAG, String.format(text, args), t);
          }

          @Override
          public void e(String text, Object... args) {
            Log.e(TAG, String.format(text, args));
          }
        })
        .minConsumerCount(1)
        .maxConsumerCount(1)
        .loadFactor(1)
        .consumerKeepAlive(120)
        .build();
    mJobManager = new JobManager(context.getApplicationContext(), configuration);

    Log.d(TAG, "start creating index queue handler...");
    mIndexQueueHandlerThread = new HandlerThread("GrowthyStorage.indexQueue.thread");
    mIndexQueueHandlerThread.start();
    // The thread has to be started before getLooper is called, which is why start() comes first.
    mIndexSerializationHandler = new Handler(mIndexQueueHandlerThread.getLooper());

    Log.d(TAG, "restoring previous pending data...");
    // Moving staged data back to the inbox is done by a queued job, so the constructor does not
    // wait on that file work.
    restore();
    // Online, stored data is sent. Offline, only inbox buckets past the retention window are
    // deleted, and the rest stays for a later flush.
    if (!mContext.getOfflineMode()) {
      flush();
    } else {
      expire();
    }

    Log.d(TAG, "finished");
  }

  /**
   * Handle New app staring, Save below data:
   *   - Heartbeat request
   *   - Launch referrer (if exists)
   *   - Install referrer (if exists)
   *   - Advertising ID
   */
  @Subscribe
  public void start(GrowthyStartEvent event) {
    Log.d(TAG, "starting...");

    // Sets the start time that savePlayTime reads at stop; if no start time exists at stop, no
    // play time is queued.
    mContext.setPlayStartTime();
    mContext.reset2LocalCachedFinishTime();

    saveHeartbeat();
    saveLaunchReferrer();
    saveInstallReferrer();
    saveAdvertisingID();

    // Arms the first timed serialization one interval from now.
    startIndexQueueHandler();

    Log.d(TAG, "started.");
  }

  /**
   * Handle app stopping, Save below data:
   * - request playTime milliseconds
   */
  @Subscribe
  public void stop(GrowthyStopEvent event) {
    Log.d(TAG, "stopping...");

    // The timer is cancelled before play time is queued, so no timed run can drain the queue
    // between these steps. serialize(false) then writes the play time together with anything
    // pending and leaves the timer off.
    mContext.saveFinishTimeToLocalCache();
    stopIndexQueueHandler();
    savePlayTime();

    serialize(false);

    Log.d(TAG, "stopped.");
  }

  @Subscribe
  public void onOfflineModeWillChange(GrowthyOfflineModeWillChangeEvent event) {
    Log.d(TAG, "onOfflineModeWillChange: " + event.getNewOfflineMode());
    // Only a switch to online mode while started does anything. Pending events go to a
    // serialization job queued ahead of the flush job, and the timer stays off because
    // serialize(false) does not re-arm it.
    if (!event.getNewOfflineMode() && mContext.isStarted()) {
      serialize(false);
      flush();
    }
  }

  @Subscribe
  public void onOfflineModeDidChange(GrowthyOfflineModeChangedEvent event) {
    Log.d(TAG, "onOfflineModeDidChange: " + event.getNewOfflineMode());
    // Entering offline mode while started re-arms the periodic serialization.
    if (event.getNewOfflineMode() && mContext.isStarted()) {
      startIndexQueueHandler();
    }
  }

  @Subscribe
  public void trackCustomEvent(GrowthyCustomEvent event) {
    Log.d(TAG, "trackCustomEvent");

    try {
      // The event is turned into JSON twice; this first conversion is only for logging, and if it
      // fails the second attempt below still runs.
      Log.d(TAG, "event: " + event.toJsonObject().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    try {
      // A JSONException here drops the event, and nothing is queued.
      JSONObject body = event.toJsonObject();
      GrowthyOfflineIndex i = new GrowthyOfflineIndex("event", body);
      addIndex(i);
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSON exception.", e);
    }
  }

  @Subscribe
  public void flushAllEvents(GrowthyFlushAllEvent event) {
    // serialize(true) writes out the queue and keeps the timer running; the flush job is queued
    // after the serialization job.
    serialize(true);
    flush();
  }

  private void startIndexQueueHandler() {
    Log.d(TAG, "startIndexQueueHandler");
    // postDelayed fires once, but serialize(true) posts again, so this repeats every
    // SERIALIZE_INDEXES_TIMER_INTERVAL until stopIndexQueueHandler runs.
    mIndexSerializationHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        serialize(true);
      }
    }, SERIALIZE_INDEXES_TIMER_INTERVAL);
  }

  private void stopIndexQueueHandler() {
    Log.d(TAG, "stopIndexQueueHandler");
    // A null token removes every pending callback and message on this handler, which cancels the
    // timer.
    mIndexSerializationHandler.removeCallbacksAndMessages(null);
  }

  private void restore() {
    Log.d(TAG, "restore");
    mJobManager.addJobInBackground(new GrowthyOfflineRestoreJob(mStorage));
  }

  private void expire() {
    Log.d(TAG, "expire");
    mJobManager.addJobInBackground(new GrowthyOfflineExpirationJob(mStorage));
  }

  private void serialize(boolean continueSerializationTimerAfterSerialization) {
    Log.d(TAG, "serialize: " + continueSerializationTimerAfterSerialization);
    // Cancelling first means the only re-arm comes from the flag below, so the next interval is
    // counted from this call. drainTo moves what is queued right now into a list that the job then
    // owns; an empty list still makes a job, which writes nothing.
    stopIndexQueueHandler();
    ArrayList<GrowthyOfflineIndex> staging = new ArrayList<GrowthyOfflineIndex>(mIndexQueue.size());
    mIndexQueue.drainTo(staging);

    GrowthyOfflineSerializationJob job = new GrowthyOfflineSerializationJob(staging, mStorage, mSerializer);
    mJobManager.addJobInBackground(job);

    if (continueSerializationTimerAfterSerialization) {
      startIndexQueueHandler();
    }
  }

  private void flush() {
    Log.d(TAG, "flush");
    mJobManager.addJobInBackground(new GrowthyOfflineFlushStorageJob(mContext.getServerCommunicater(), mStorage));
  }

  private void saveHeartbeat() {
    Log.d(TAG, "saveHeartbeat");
    // A heartbeat carries an empty JSON body.
    addIndex(new GrowthyOfflineIndex("heartbeat", new JSONObject()));
  }

  /**
   * Add LaunchReferrer to IndexQueue
   */
  private void saveLaunchReferrer() {
    Log.d(TAG, "saveLaunchReferrer");
    String launchUriTrackType = mContext.getLaunchUriTrackType();
    String launchUriTrackId = mContext.getLaunchUriTrackId();

    // Both type and id must be non-empty. If either is missing, the launch URI was not tagged for
    // tracking and nothing is queued.
    if(TextUtils.isEmpty(launchUriTrackType) || TextUtils.isEmpty(launchUriTrackId)){
      Log.d(TAG, "Launch Uri get-query is not for Growthy.");
      return;
    }

    Log.d(TAG, "track type : "+launchUriTrackType);
    Log.d(TAG, "track id : "+launchUriTrackId);
    try {
      JSONObject body = new JSONObject();
      body.put("type", launchUriTrackType);
      body.put("trackId", launchUriTrackId);

      addIndex(new GrowthyOfflineIndex("launch", body));
      // The URI is cleared only after the index is queued, so a JSON failure leaves it for the
      // next start.
      mContext.resetLaunchUri();
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSON exception.", e);
    }
  }

  /**
   * Add InstallReferrer to IndexQueue
   */
  private void saveInstallReferrer() {
    Log.d(TAG, "saveInstallReferrer");
    String installReferrer = mContext.getInstallReferrer();
    if(TextUtils.isEmpty(installReferrer)){
      Log.d(TAG, "Install Referrer does not exist.");
      return;
    }

    try {
      JSONObject body = new JSONObject();
      body.put("referrer", installReferrer);

      addIndex(new GrowthyOfflineIndex("install", body));
      // The referrer is cleared only after it is queued, so it is recorded once unless building
      // the JSON fails, in which case it is kept for the next start.
      mContext.resetInstallReferrer();
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSON exception.", e);
    }
  }

  /**
   * Add AdvertisingID to IndexQueue
   *
   */
  private void saveAdvertisingID() {
    Log.d(TAG, "saveAdvertisingID");
    String adTrackId = mContext.getAdvertisingIdentifier();
    boolean isAdTrackingEnabled = mContext.isAdvertisingIdentifierEnabled();

    // Unlike the referrers, this is queued on every start, with no empty check on the identifier.
    try {
      JSONObject body = new JSONObject();
      body.put("adTrackId", adTrackId);
      body.put("isAdTrack", isAdTrackingEnabled);

      addIndex(new GrowthyOfflineIndex("adTrack", body));
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSON exception.", e);
    }
  }

  /**
   * Add PlayTime to IndexQueue
   */
  private void savePlayTime() {
    Log.d(TAG, "savePlayTime");
    // Without a start time there is no span to report, so nothing is queued.
    if (mContext.getPlayStartTime() == null) {
      Log.d(TAG, "There isn't any saved playTime instance.");
      return;
    }
    long playTime = mContext.getPlayTime();
    Log.d(TAG, ">>> PlayTime:"+playTime);

    try {
      JSONObject body = new JSONObject();
      body.put("playTime", playTime);
      addIndex(new GrowthyOfflineIndex("playtime", body));
    } catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "JSON exception.", e);
    }
  }

  private void addIndex(GrowthyOfflineIndex index) {
    // add throws IllegalStateException when the queue is full. Draining as soon as the size
    // reaches INDEX_QUEUE_SIZE (200) empties it before the next add on this path.
    mIndexQueue.add(index);
    if (mIndexQueue.size() == INDEX_QUEUE_SIZE) {
      serialize(true);
    }
  }
}
