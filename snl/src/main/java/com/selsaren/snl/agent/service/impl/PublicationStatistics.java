/*
 * Gathers publication statistics: a count of discarded events kept in a QuantityMonitor, plus an
 * event count and the latest and average publication durations read from an EventStatistics. The
 * constructor registers the discarded count as a monitored statistic and the other three as
 * standalone ones, which getValue serves by name and getType types. Callers feed it through
 * discardedEvent and endEventTimingWithStartTime. Enabling or disabling standalone statistics
 * resets both holders.
 */
package com.selsaren.snl.agent.service.impl;

import com.quartetfs.biz.pivot.query.monitoring.impl.EventStatistics;
import com.quartetfs.fwk.monitoring.impl.AbstractStatistics;
import com.quartetfs.fwk.monitoring.impl.QuantityMonitor;

/**
 * Statistics for the {@link SentinelBatchPublisher}
 * @see AbstractStatistics
 *
 */
public class PublicationStatistics extends AbstractStatistics {


	// *************************************************************************
	// FIELDS
	// *************************************************************************

	/** Discarded events */
	protected final QuantityMonitor discardedEvents = new QuantityMonitor("Event Published Monitor");
	/**
	 * Source of all three standalone values.
	 */
	protected EventStatistics eventStatistics = new EventStatistics();

	// internal properties names
	static final String TOTAL_NUMBER_DISCARDED_EVENTS = "Total nb of discarded events";
	static final String EVENTS = "Events";
	public static final String LATEST_EVENT_PUBLICATION_DURATION = "Latest publication time (ms)";
	public static final String AVG_EVENT_PUBLICATION_DURATION = "Avg publication time (ms)";

	// *************************************************************************
	// METHODS
	// *************************************************************************

	/**
	 * Constructor.
	 * @param name the statistics name
	 */
	public PublicationStatistics(String name) {
		super(name);
		// getValue has no branch for this name; only the three standalone names are served there.
		registerMonitoredStatistic(discardedEvents, "COUNT", TOTAL_NUMBER_DISCARDED_EVENTS);
		registerStandaloneStatistic(EVENTS);
		registerStandaloneStatistic(LATEST_EVENT_PUBLICATION_DURATION);	
		registerStandaloneStatistic(AVG_EVENT_PUBLICATION_DURATION);	
	}


	@Override
	public Class<?> getType(String statisticName) {
		// Only the discarded count and the two durations are declared Long; any other name, EVENTS
		// included, falls to Object.
		if (TOTAL_NUMBER_DISCARDED_EVENTS.equals(statisticName)) {
			return Long.class;
		} else if (LATEST_EVENT_PUBLICATION_DURATION.equals(statisticName)) {
			return Long.class;
		}  else if (AVG_EVENT_PUBLICATION_DURATION.equals(statisticName)) {
			return Long.class;
		} else {
			return Object.class;
		}
	}

	@Override
	protected Object getValue(String statisticName) throws Exception {
		if (EVENTS.equals(statisticName)) {
			return eventStatistics.getDurationCount();
		} else if (LATEST_EVENT_PUBLICATION_DURATION.equals(statisticName)) {
			return eventStatistics.getLatestDuration();
		} else if (AVG_EVENT_PUBLICATION_DURATION.equals(statisticName)) {
			return eventStatistics.getAvgDuration();
		} else {
			// Any name without a branch here, including the discarded count, yields null.
			return null;
		}
	}

	@Override
	protected void enableStandaloneStatistics() {
		// Both toggles reset, so values gathered before the switch are dropped.
		reset();
	}

	@Override
	protected void disableStandaloneStatistics() {
		reset();
	}
	
	protected void reset() {
		discardedEvents.reset();
		eventStatistics.reset();
	}

	/**
	 * Add to the discarded events.
	 *
	 * @param discardedEventCount
	 */
	public void discardedEvent(long discardedEventCount) {
		discardedEvents.record(discardedEventCount);
	}

	/**
	 * End timing for the provided {@link EventStatistics} based
	 * on the given start time.
	 *
	 * @param startTime
	 */
	public void endEventTimingWithStartTime(long startTime) {
		// startTime is passed through unchanged; the publisher takes it from System.nanoTime just
		// before its addEvents call.
		eventStatistics.endTimingWithStartTime(startTime);
	}
}
