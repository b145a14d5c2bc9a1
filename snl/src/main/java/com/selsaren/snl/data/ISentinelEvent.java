package com.selsaren.snl.data;

import java.util.List;
import java.util.Map;

/**
 * An event of a monitor: the status of a resource, and its states, at a given time.
 */
public interface ISentinelEvent {

	public long getId();

	public long getMonitorId();

	public String getSite();

	/**
	 * The resource the event is about, as level unique names mapped to member unique names.
	 */
	public Map<String, String> getUpdatedResource();

	public long getTimestamp();

	/**
	 * The status before this event, <code>null</code> when there was none.
	 */
	public Double getPreviousStatus();

	/**
	 * The status, <code>null</code> when there is none.
	 */
	public Double getStatus();

	/**
	 * The other values attached to the event.
	 */
	public List<? extends ISentinelState> getStates();
}
