// Stand-in for the cube server's event statistics: the count, latest and average duration of timed events.
package com.quartetfs.biz.pivot.query.monitoring.impl;

import java.util.concurrent.TimeUnit;

public class EventStatistics {

	protected long count;

	/** The sum of the durations, in nanoseconds. */
	protected long totalNanos;

	/** The latest duration, in nanoseconds. */
	protected long latestNanos;

	/** Records an event that started at the given {@link System#nanoTime()} and ends now. */
	public synchronized void endTimingWithStartTime(long startNanos) {
		final long duration = System.nanoTime() - startNanos;
		count++;
		totalNanos += duration;
		latestNanos = duration;
	}

	/** @return the number of events recorded */
	public synchronized Long getDurationCount() {
		return count;
	}

	/** @return the duration of the latest event in ms, 0 when none */
	public synchronized Long getLatestDuration() {
		return TimeUnit.NANOSECONDS.toMillis(latestNanos);
	}

	/** @return the average duration of the events in ms, 0 when none */
	public synchronized Long getAvgDuration() {
		return count == 0 ? 0L : TimeUnit.NANOSECONDS.toMillis(totalNanos / count);
	}

	public synchronized void reset() {
		count = 0;
		totalNanos = 0;
		latestNanos = 0;
	}
}
