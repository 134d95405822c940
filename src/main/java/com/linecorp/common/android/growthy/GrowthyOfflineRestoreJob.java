/*
 * A background job, with priority 900 and no network needed, that asks GrowthyStorage to move
 * every staged batch in the temp area back into the inbox; a failure is not retried.
 */
package com.linecorp.common.android.growthy;

import com.path.android.jobqueue.Params;

class GrowthyOfflineRestoreJob extends GrowthyOfflineJob {

  private GrowthyStorage mStorage;

  GrowthyOfflineRestoreJob(GrowthyStorage storage) {
    super(new Params(900).setRequiresNetwork(false));

    mStorage = storage;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    mStorage.restoreAll();
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
