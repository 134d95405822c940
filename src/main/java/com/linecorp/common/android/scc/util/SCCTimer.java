package com.linecorp.common.android.scc.util;

import android.os.Handler;

import com.linecorp.common.android.scc.impl.SCCImpl;

import java.util.Timer;
import java.util.TimerTask;

public class SCCTimer {
	private Timer timer = null;
	private TimerTask timerTask = null;

	public boolean isRunning() {
		return (timerTask != null) ? true : false;
	}

	public void setTimer(long millSec, String timerName, final Runnable runnable) {
		if (timerTask == null) {
			timerTask = new TimerTask() {
			
				@Override
				public void run() {
					timer.cancel();
					timer.purge();
					(new Handler(SCCImpl.getInstance().getContext().getMainLooper()))
					.post(new Runnable() {
						@Override
						public void run() {
							timerTask = null;
							runnable.run();
						}
					});
				}
			};
		}
		timer = new Timer(timerName);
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
