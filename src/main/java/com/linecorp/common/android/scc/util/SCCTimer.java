/*
 * One-shot timer that runs a Runnable on the main looper after a delay, and each setTimer cancels
 * the previous timer first. When the task fires, it stops its own Timer thread and posts to the
 * main thread. There it runs the callback only if timerTask still refers to it.
 */
package com.linecorp.common.android.scc.util;

import android.os.Handler;

import com.linecorp.common.android.scc.impl.SCCImpl;

import java.util.Timer;
import java.util.TimerTask;

public class SCCTimer {
	private volatile Timer timer = null;
	private volatile TimerTask timerTask = null;

	public boolean isRunning() {
		return (timerTask != null) ? true : false;
	}

	public void setTimer(long millSec, String timerName, final Runnable runnable) {
		cancelTimer();
		final Timer newTimer = new Timer(timerName);
		if (timerTask == null) {
			timerTask = new TimerTask() {
			
				@Override
				public void run() {
					newTimer.cancel();
					newTimer.purge();
					final TimerTask self = this;
					(new Handler(SCCImpl.getInstance().getContext().getMainLooper()))
					.post(new Runnable() {
						@Override
						public void run() {
							// A cancel or a newer setTimer changes timerTask, so a stale post
							// returns without running.
							if (timerTask != self) {
								return;
							}
							timerTask = null;
							runnable.run();
						}
					});
				}
			};
		}
		timer = newTimer;
		timer.schedule(timerTask, millSec);
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timerTask = null;
		}
	}
}
