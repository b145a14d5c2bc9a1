/*
 * Holds the name of a monitor agent type; the private constructor prevents instantiation.
 */
package com.selsaren.snl.agent;

public class MonitorAgents {
	
	private MonitorAgents() {
	}
	
	/**
	 * Key Performance Indicator
	 */
	public static final String KPI = "KPI";
}
