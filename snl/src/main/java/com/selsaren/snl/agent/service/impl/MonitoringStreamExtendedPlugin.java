/*
 * Declares, through the QuartetExtendedPlugin annotation, an extended plugin of IMonitoringStream
 * whose only entry maps AKpiMonitoringStream.PLUGIN_KEY to the KpiMonitoringStream class.
 */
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

	private static final long serialVersionUID = 201511061633L;

	public MonitoringStreamExtendedPlugin(){

		super();

		// The key is taken from AKpiMonitoringStream, while the class registered under it is
		// KpiMonitoringStream.
		add(AKpiMonitoringStream.PLUGIN_KEY, "ActiveMonitor KPI monitoring execution", KpiMonitoringStream.class);
	}

}
