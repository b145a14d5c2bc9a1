// Stand-in for the cube server's monitored component: what a component shows through JMX.
package com.quartetfs.fwk.monitoring;

import com.quartetfs.fwk.IProperty;

import java.util.List;
import java.util.Map;

public interface IMonitoredComponent {

	/** @return the attributes, each read through the component's getter of its key; may be null */
	List<IProperty> getAvailableAttributes();

	/** @return the operations, each invoked on the component by name and parameter types; may be null */
	List<IOperationInfo> getAvailableOperations();

	/** @return the statistics of the component, null when none */
	IStatistics getStatistics();

	/** @return the monitored children by name, null when none */
	Map<String, ? extends IMonitoredComponent> getMonitoredChildren();
}
