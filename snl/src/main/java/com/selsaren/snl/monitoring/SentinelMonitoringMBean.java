package com.selsaren.snl.monitoring;

import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * <code>SentinelMonitoringMBean</code> is a basic although full fledge
 * Monitoring MBean Component used to aggregate different Sentinel MBeans
 * 
 */
public class SentinelMonitoringMBean implements IMonitoredComponent {

	/** Logger */
	protected static final Logger logger = Logger.getLogger(SentinelMonitoringMBean.class.getName());

	/**
	 * Concurrent map, so children can be registered while the tree is read. It rejects null keys,
	 * so a null name throws.
	 */
	protected final Map<String, IMonitoredComponent> children =
			new ConcurrentHashMap<String, IMonitoredComponent>();

	/**
	 * Creates the MBean
	 */
	public SentinelMonitoringMBean() {
	}

	/**
	 * Creates the monitoring mbean with the provided children
	 * 
	 * @param components
	 *            the children to add
	 */
	public SentinelMonitoringMBean(final Map<String, Object> components) {
		this();
		// A null map throws. Entries that are not monitored components are skipped with a warning,
		// not rejected.
		for (final Map.Entry<String, Object> entry : components.entrySet()) {
			registerChild(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Registers the provided object as child if it is a monitored component. If
	 * it is not a monitored component then this method will skip the
	 * registration.
	 * 
	 * @param name
	 *            the name to use for the child
	 * @param component
	 *            the child
	 */
	public void registerChild(final String name, final Object component) {
		// A null component fails instanceof and is only logged. Registering an existing name
		// replaces the earlier child.
		if (component instanceof IMonitoredComponent)
			children.put(name, (IMonitoredComponent) component);
		else
			logger.warning("Skipping Registration of " + name
					+ " as a MBean, it does not instantiate IMonitoredComponent interface");
	}

	public List<IProperty> getAvailableAttributes() {
		return null;
	}

	public List<IOperationInfo> getAvailableOperations() {
		return null;
	}

	public IStatistics getStatistics() {
		return null;
	}

	/**
	 * Returns the live map, so later registrations show through to callers.
	 */
	public Map<String, ? extends IMonitoredComponent> getMonitoredChildren() {
		return children;
	}

}
