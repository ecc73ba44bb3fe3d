package com.lanvalix.fss.security.agent.util;

import java.util.TimerTask;

/**
 * Timer task that tells its listener to start.
 */
public class DelayStartTask extends TimerTask {

	public interface Listener {
		void notifyStart();
	}

	private Listener listener;

	public DelayStartTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Runs on the timer's thread, so the listener should return quickly or hand the work to
		// another thread.
		listener.notifyStart();
	}
}
