package com.selsaren.snl.monitors;

/**
 * A monitor, as defined on the monitoring server.
 */
public interface IMonitor {

	/**
	 * The identifier of the monitor, unique within its site.
	 */
	public long getId();

	/**
	 * The site of the monitor, as <code>manager/cube</code>.
	 */
	public String getSite();

	/**
	 * The type of the monitor, e.g. KPI.
	 */
	public String getType();

	/**
	 * The user who created the monitor.
	 */
	public String getCreator();

	/**
	 * The configuration of the monitor, as JSON text.
	 */
	public String getConfiguration();
}
