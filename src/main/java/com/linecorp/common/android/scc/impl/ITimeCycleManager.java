package com.linecorp.common.android.scc.impl;

/**
 * What {@link SCCTimeCycleManager} calls when the heartbeat interval expires.
 */
interface ITimeCycleManager {
	void expireHeartBeat();
}
