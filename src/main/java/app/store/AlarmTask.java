package app.store;

import java.util.TimerTask;

import app.callback.TimeoutListener;

/**
 * A {@link java.util.TimerTask} that fires by calling
 * {@link app.callback.TimeoutListener#onTimeout(int)} with the registered id.
 * Instances are created and managed by {@link ScheduledAlarm}.
 */
public final class AlarmTask extends TimerTask {

	private int id;
	private TimeoutListener callback;

	/**
	 * Stores the {@code id} and the {@code callback} that receives
	 * {@code callback.onTimeout(id)} on fire. The {@code alarm}
	 * argument is not stored.
	 */
	public AlarmTask (ScheduledAlarm alarm, int id, TimeoutListener callback) {
		this.id = id;
		this.callback = callback;
	}

	/**
	 * Invoked by the timer, forwards to {@code callback.onTimeout(id)}. No-op if
	 * no callback is registered.
	 */
	public final void run () {
		if (callback != null) {
			// This runs on the Timer's own thread, not the caller's. A callback that throws kills
			// that thread and ends the schedule.
			callback.onTimeout(id);
		}
	}
}
