/*
 * A background job, with priority 1000 and no network needed, that writes one drained batch of
 * indexes to storage as a single file.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

import java.util.List;

class GrowthyOfflineSerializationJob extends GrowthyOfflineJob {

  private List<GrowthyOfflineIndex> mIndexes;
  private GrowthyStorage mStorage;
  private GrowthySerializer mSerializer;

  GrowthyOfflineSerializationJob(List<GrowthyOfflineIndex> staging, GrowthyStorage storage, GrowthySerializer serializer) {
    super(new Params(1000).setRequiresNetwork(false));

    mIndexes = staging;
    mStorage = storage;
    mSerializer = serializer;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    // A null or empty batch writes no file.
    if (mIndexes == null || mIndexes.size() == 0) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    // Records are joined with '\n' and get no trailing newline, so three records a, b and c become
    // a\nb\nc.
    for (int i = 0; i < mIndexes.size(); i++) {
      GrowthyOfflineIndex index = mIndexes.get(i);
      sb.append(mSerializer.serialize(index));
      if (i < mIndexes.size() - 1) {
        sb.append('\n');
      }
    }
    // The file is named by the time this job runs, not by any index's timestamp.
    mStorage.save(sb.toString(), System.currentTimeMillis());
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // A throwable ends the job with no retry.
    return false;
  }
}
