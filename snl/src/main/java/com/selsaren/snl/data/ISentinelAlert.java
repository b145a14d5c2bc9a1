package com.selsaren.snl.data;

/**
 * An alert raised on a monitor.
 */
public interface ISentinelAlert {

	public long getId();

	public long getMonitorId();

	public String getSite();

	/**
	 * The start time of the alert.
	 */
	public long getStart();

	/**
	 * The end time of the alert, <code>null</code> while the alert is open.
	 */
	public Long getEnd();

	public Double getStatus();
}
