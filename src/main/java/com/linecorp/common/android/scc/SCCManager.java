package com.linecorp.common.android.scc;

import android.content.Context;

/**
 * The SCC (heartbeat, play time and referrer tracker) that the game drives; created by {@link SCCFactory}.
 */
public interface SCCManager {
	/** Starts the heartbeat and sends the new account, the play time and the referrers. */
	void start();

	/** Starts again after {@link #suspend(Context)}. */
	void resume(Context context);

	/** Sends the play time and stops the heartbeat. */
	void suspend(Context context);

	/** Does nothing. */
	@Deprecated
	void stop();
}
