/*
 * Collects MDX monitoring figures: a restart counter, exposed as a standalone statistic through
 * getValue, and a live map from monitor id to the registered MDX text. reset clears both, and it
 * runs whenever standalone statistics are enabled or disabled.
 */
package com.selsaren.snl.agent.mdx.impl;

import com.quartetfs.fwk.monitoring.impl.AbstractStatistics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MdxMonitoringStatistics extends AbstractStatistics {
	public static final String RESTART_COUNT = "Nb of Restarted Mdx Queries";

	protected final AtomicLong restartCount = new AtomicLong();
	/**
	 * A concurrent map, so record and end calls may overlap; getRegisteredQueries returns this map
	 * itself rather than a copy.
	 */
	protected final Map<Long, String> registeredMdx = new ConcurrentHashMap<>();
	
	public MdxMonitoringStatistics() {
		super("Mdx Monitoring Statistics");
		
		registerStandaloneStatistic(RESTART_COUNT);
	}

	protected void recordRestart() {
		restartCount.incrementAndGet();
	}

	protected void recordMdxQuery(Long monitorId, String mdx) {
		registeredMdx.put(monitorId, mdx);
	}
	
	protected void endMdxQuery(Long monitorId) {
		registeredMdx.remove(monitorId);
	}

	protected void enableStandaloneStatistics() {
		reset();
	}

	protected void disableStandaloneStatistics() {
		reset();
	}

	protected void reset() {
		this.restartCount.set(0);
		this.registeredMdx.clear();
	}

	public Map<Long, String> getRegisteredQueries() {
		return this.registeredMdx;
	}

	
	protected Object getValue(String statisticName) throws Exception {
		if (RESTART_COUNT.equals(statisticName)) {
			return restartCount.get();
		}
		return null;
	}

}
