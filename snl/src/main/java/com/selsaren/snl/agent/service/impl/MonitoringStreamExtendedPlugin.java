package com.selsaren.snl.agent.service.impl;

import com.selsaren.snl.agent.service.IMonitoringStream;
import com.quartetfs.fwk.QuartetExtendedPlugin;
import com.quartetfs.fwk.types.impl.ExtendedPlugin;

/**
 * Extended plugin of {@link IMonitoringStream} referencing
 * monitoring executions.
 *
 */
@QuartetExtendedPlugin(
		intf=IMonitoringStream.class,
		description="Plugin referencing monitoring executions")
public class MonitoringStreamExtendedPlugin extends ExtendedPlugin<IMonitoringStream> {

	/**
	 * Registers KpiMonitoringStream under the key "KPI", so that key resolves to that class when
	 * the plugin is looked up.
	 */
	private static final long serialVersionUID = 201511061633L;

	public MonitoringStreamExtendedPlugin(){

		super();

		add(AKpiMonitoringStream.PLUGIN_KEY, "ActiveMonitor KPI monitoring execution", KpiMonitoringStream.class);
	}

}
