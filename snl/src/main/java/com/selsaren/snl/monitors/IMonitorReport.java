package com.selsaren.snl.monitors;

/**
 * Summary of the events of a monitor.
 */
public interface IMonitorReport {

	public long getMonitorId();

	public String getSite();

	/**
	 * The number of events received for the monitor.
	 */
	public long getEventCount();

	/**
	 * The timestamp of the latest event, <code>null</code> when there is none.
	 */
	public Long getLastEventTimestamp();

	/**
	 * The status of the latest event, <code>null</code> when there is none.
	 */
	public Double getLastStatus();
}
