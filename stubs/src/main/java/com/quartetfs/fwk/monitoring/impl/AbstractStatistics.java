// Stand-in for the cube server's statistics base class: standalone statistics answered by getValue, monitored ones read from a QuantityMonitor.
package com.quartetfs.fwk.monitoring.impl;

import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.impl.Pair;
import com.quartetfs.fwk.monitoring.IStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractStatistics implements IStatistics {

	protected final String name;

	/**
	 * The statistics by name, in order of registration: a monitored one maps to its monitor and attribute,
	 * a standalone one to null.
	 */
	protected final Map<String, Pair<QuantityMonitor, String>> statistics = Collections.synchronizedMap(new LinkedHashMap<>());

	protected AbstractStatistics(String name) {
		this.name = name;
	}

	/** Registers a statistic whose value is the given attribute of the monitor. */
	protected void registerMonitoredStatistic(QuantityMonitor monitor, String attribute, String statisticName) {
		statistics.put(statisticName, new Pair<>(monitor, attribute));
	}

	/** Registers a statistic whose value is given by {@link #getValue(String)}. */
	protected void registerStandaloneStatistic(String statisticName) {
		statistics.put(statisticName, null);
	}

	@Override
	public List<String> getStatisticNames() {
		synchronized (statistics) {
			return new ArrayList<>(statistics.keySet());
		}
	}

	@Override
	public Object getStatistic(String statisticName) {
		final Pair<QuantityMonitor, String> monitored = statistics.get(statisticName);
		if (monitored != null) {
			return monitored.getLeft().getAttribute(monitored.getRight());
		}
		try {
			return getValue(statisticName);
		} catch (Exception e) {
			throw new QuartetRuntimeException("Cannot read the statistic " + statisticName + " of " + name, e);
		}
	}

	/** @return the type of the named statistic's values */
	public Class<?> getType(String statisticName) {
		return Object.class;
	}

	/** @return the value of a standalone statistic */
	protected abstract Object getValue(String statisticName) throws Exception;

	/** Hook for turning the standalone statistics on; the stand-in host never toggles them. */
	protected void enableStandaloneStatistics() {
	}

	/** Hook for turning the standalone statistics off; the stand-in host never toggles them. */
	protected void disableStandaloneStatistics() {
	}
}
