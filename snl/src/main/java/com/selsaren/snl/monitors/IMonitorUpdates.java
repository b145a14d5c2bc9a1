package com.selsaren.snl.monitors;

import java.util.List;

/**
 * The changes of the monitors of a site within a period.
 */
public interface IMonitorUpdates {

	/**
	 * The monitors created or updated within the period.
	 */
	public List<? extends IMonitor> getAddedOrUpdatedMonitors();

	/**
	 * The identifiers of the monitors deleted within the period.
	 */
	public List<Long> getDeletedMonitorIds();

	/**
	 * The timestamp of the latest change within the period, 0 when there is none.
	 */
	public long getUpdatesTimestamp();
}
