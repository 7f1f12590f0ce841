package app.store;

import java.util.Timer;

import app.callback.TimeoutListener;

/**
 * A single-slot alarm scheduled through {@link java.util.Timer}. Use
 * {@link #scheduleOnce(long)} for a one-shot dispatch or
 * {@link #scheduleRepeating(long)} for a recurring one.
 * {@link #cancel()} tears down the current timer and task pair.
 *
 * <p>When the internal task fires it calls {@code callback.onTimeout(id)}.
 */
public final class ScheduledAlarm {

	// Identifier handed back to the callback on fire
	private int id;

	// Receiver invoked on each fire
	private TimeoutListener callback;

	// Current timer instance, or null when idle
	private Timer timer;

	// Current task instance, or null when idle
	private AlarmTask task;

	// Whether a schedule is in place; only cleared by cancel()
	private boolean active;

	/**
	 * Creates a new alarm bound to an identifier {@code id}
	 * and a {@code callback}. The alarm starts idle and must be
	 * explicitly started via {@link #scheduleOnce(long)} or
	 * {@link #scheduleRepeating(long)}.
	 */
	public ScheduledAlarm (int id, TimeoutListener callback) {
		this.callback = callback;
		this.id = id;
		this.active = false;
		this.timer = null;
		this.task = null;
	}

	/**
	 * Cancels any current schedule and clears the internal
	 * timer/task state. Safe to call when nothing is scheduled.
	 */
	public final void cancel () {
		// The active flag guards the cancel calls below, so timer and task are non-null whenever
		// active is true.
		if (!active) {
			return;
		}
		active = false;
		timer.cancel();
		task.cancel();
		timer = null;
		task = null;
	}

	/**
	 * Schedules a one-shot dispatch {@code delay} ms from now. Any
	 * previous schedule is cancelled first.
	 */
	public final void scheduleOnce (long delay) {
		cancel();
		// Every schedule gets a fresh Timer. A Timer cannot be reused after cancel(), and a
		// TimerTask cannot be scheduled twice.
		timer = new Timer();
		task = new AlarmTask(this, id, callback);
		timer.schedule(task, delay);
		// active stays true after a one-shot task has fired. Only cancel() clears it, so
		// isActive() does not report completion.
		active = true;
	}

	/**
	 * Schedules a repeating dispatch that first fires after
	 * {@code delay} ms and then every {@code delay} ms thereafter.
	 * Any previous schedule is cancelled first.
	 */
	public final void scheduleRepeating (long delay) {
		cancel();
		timer = new Timer();
		task = new AlarmTask(this, id, callback);
		// schedule() uses fixed delay, so a late execution pushes back the ones after it. A delay
		// of 0 or less makes the period argument throw IllegalArgumentException.
		timer.schedule(task, delay, delay);
		active = true;
	}

	/**
	 * Returns {@code true} while a schedule is in place, that is from
	 * scheduling until {@link #cancel()}.
	 */
	public final boolean isActive () {
		return active;
	}
}
