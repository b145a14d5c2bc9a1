/*
 * Describes an active monitoring: the monitor it runs, its configuration, and whether it must
 * restart at a timestamp.
 */
package com.selsaren.snl.agent.service;

import com.selsaren.snl.monitors.IMonitor;

public interface IMonitorExecution {

	public static final String KPI_STREAM = "KPI";
	
	IMonitor getMonitor();
	
	Object getConfiguration();
	
	boolean needRestartAt(long timestamp);
}
