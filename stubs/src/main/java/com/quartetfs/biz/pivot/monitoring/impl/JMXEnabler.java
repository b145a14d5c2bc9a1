// Stand-in for the cube server's JMX enabler: shows a monitored component and its children as dynamic MBeans on the platform MBean server.
package com.quartetfs.biz.pivot.monitoring.impl;

import com.quartetfs.fwk.IProperty;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.monitoring.IMonitoredComponent;
import com.quartetfs.fwk.monitoring.IOperationInfo;
import com.quartetfs.fwk.monitoring.IStatistics;
import com.quartetfs.fwk.monitoring.impl.AbstractStatistics;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers the component under {@code com.quartetfs:type=monitoring,name="<name>"}, and each monitored child,
 * recursively, under its parent's name plus one key: {@code child="<child name>"} for the first level of
 * children, then {@code child2}, {@code child3}... for the deeper ones. A name already registered is replaced,
 * with the MBeans under it. Each time a component's MBean is read or invoked, its child MBeans are brought in
 * step with the names of its current monitored children.
 */
public class JMXEnabler {

	public static final String DOMAIN = "com.quartetfs";

	public JMXEnabler(String name, IMonitoredComponent component) {
		try {
			register(ManagementFactory.getPlatformMBeanServer(), component,
					new ObjectName(DOMAIN + ":type=monitoring,name=" + ObjectName.quote(name)), 1);
		} catch (JMException e) {
			throw new QuartetRuntimeException("Cannot register " + name + " on the MBean server", e);
		}
	}

	/** Registers the component and its children, replacing what was registered under the name and below it. */
	protected static void register(MBeanServer server, IMonitoredComponent component, ObjectName name, int level)
			throws JMException {
		unregister(server, name);
		final MonitoredComponentMBean mBean = new MonitoredComponentMBean(component, server, name, level);
		server.registerMBean(mBean, name);
		mBean.syncChildren();
	}

	/** Unregisters the MBean of the name and those below it. */
	protected static void unregister(MBeanServer server, ObjectName name) throws JMException {
		for (ObjectName registered : server.queryNames(new ObjectName(name.getCanonicalName() + ",*"), null)) {
			server.unregisterMBean(registered);
		}
	}

	/**
	 * A monitored component as a dynamic MBean: its read-only attributes (each read through the getter of its
	 * key), its statistics (each an attribute named by the statistic) and its operations.
	 */
	public static class MonitoredComponentMBean implements DynamicMBean {

		protected final IMonitoredComponent component;

		protected final MBeanServer server;

		protected final ObjectName name;

		/** The depth of the component: 1 for the enabler's own component */
		protected final int level;

		/** The names of the child MBeans registered, by child name */
		protected final Map<String, ObjectName> children = new HashMap<>();

		public MonitoredComponentMBean(IMonitoredComponent component, MBeanServer server, ObjectName name, int level) {
			this.component = component;
			this.server = server;
			this.name = name;
			this.level = level;
		}

		/** Registers the MBeans of the children that are new and unregisters those of the children gone. */
		protected synchronized void syncChildren() {
			final Map<String, ? extends IMonitoredComponent> current = component.getMonitoredChildren();
			try {
				for (Iterator<Map.Entry<String, ObjectName>> it = children.entrySet().iterator(); it.hasNext();) {
					final Map.Entry<String, ObjectName> child = it.next();
					if (current == null || current.get(child.getKey()) == null) {
						unregister(server, child.getValue());
						it.remove();
					}
				}
				if (current != null) {
					final String key = level == 1 ? "child" : "child" + level;
					for (Map.Entry<String, ? extends IMonitoredComponent> child : current.entrySet()) {
						if (child.getValue() != null && !children.containsKey(child.getKey())) {
							final ObjectName childName = new ObjectName(
									name.getCanonicalName() + "," + key + "=" + ObjectName.quote(child.getKey()));
							register(server, child.getValue(), childName, level + 1);
							children.put(child.getKey(), childName);
						}
					}
				}
			} catch (JMException e) {
				throw new QuartetRuntimeException("Cannot register the children of " + name + " on the MBean server", e);
			}
		}

		@Override
		public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
			syncChildren();
			for (IProperty property : nonNull(component.getAvailableAttributes())) {
				if (property.getKey().equals(attribute)) {
					final Method getter = getter(attribute);
					if (getter == null) {
						throw new AttributeNotFoundException("No getter for the attribute " + attribute);
					}
					return call(getter, new Object[0]);
				}
			}
			final IStatistics statistics = component.getStatistics();
			if (statistics != null && statistics.getStatisticNames().contains(attribute)) {
				try {
					return statistics.getStatistic(attribute);
				} catch (RuntimeException e) {
					throw new MBeanException(e);
				}
			}
			throw new AttributeNotFoundException(attribute);
		}

		@Override
		public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
			throw new AttributeNotFoundException("The attribute " + attribute.getName() + " is read-only");
		}

		@Override
		public AttributeList getAttributes(String[] attributes) {
			final AttributeList list = new AttributeList();
			for (String attribute : attributes) {
				try {
					list.add(new Attribute(attribute, getAttribute(attribute)));
				} catch (JMException e) {
					// As the JMX contract asks: an attribute that cannot be read is left out.
				}
			}
			return list;
		}

		@Override
		public AttributeList setAttributes(AttributeList attributes) {
			return new AttributeList();
		}

		@Override
		public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
			syncChildren();
			final List<String> asked = signature == null ? Collections.emptyList() : Arrays.asList(signature);
			for (IOperationInfo operation : nonNull(component.getAvailableOperations())) {
				if (operation.getName().equals(actionName) && asked.equals(typeNames(operation.getParametersType()))) {
					final Method method;
					try {
						method = component.getClass().getMethod(actionName, operation.getParametersType());
					} catch (NoSuchMethodException e) {
						throw new ReflectionException(e);
					}
					return call(method, params == null ? new Object[0] : params);
				}
			}
			throw new ReflectionException(new NoSuchMethodException(actionName + asked));
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			syncChildren();
			final List<MBeanAttributeInfo> attributes = new ArrayList<>();
			for (IProperty property : nonNull(component.getAvailableAttributes())) {
				final Method getter = getter(property.getKey());
				final String type = getter == null ? Object.class.getName() : getter.getReturnType().getName();
				attributes.add(new MBeanAttributeInfo(property.getKey(), type, property.getName(), true, false, false));
			}
			final IStatistics statistics = component.getStatistics();
			if (statistics != null) {
				for (String statistic : statistics.getStatisticNames()) {
					final Class<?> type = statistics instanceof AbstractStatistics
							? ((AbstractStatistics) statistics).getType(statistic) : Object.class;
					attributes.add(new MBeanAttributeInfo(statistic, type.getName(), statistic, true, false, false));
				}
			}
			final List<MBeanOperationInfo> operations = new ArrayList<>();
			for (IOperationInfo operation : nonNull(component.getAvailableOperations())) {
				final Class<?>[] types = operation.getParametersType();
				final MBeanParameterInfo[] parameters = new MBeanParameterInfo[types.length];
				for (int i = 0; i < types.length; i++) {
					final String parameterName = operation.getParametersNames()[i];
					parameters[i] = new MBeanParameterInfo(parameterName, types[i].getName(), parameterName);
				}
				final String returnType = operation.getReturnType() == null ? "void" : operation.getReturnType().getName();
				operations.add(new MBeanOperationInfo(operation.getName(), operation.getDescription(), parameters,
						returnType, MBeanOperationInfo.UNKNOWN));
			}
			return new MBeanInfo(component.getClass().getName(), "Monitored component " + component.getClass().getSimpleName(),
					attributes.toArray(new MBeanAttributeInfo[0]), null,
					operations.toArray(new MBeanOperationInfo[0]), null);
		}

		/** @return the public getX() of the attribute x, null when none */
		protected Method getter(String attribute) {
			final String getterName = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
			try {
				return component.getClass().getMethod(getterName);
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		protected Object call(Method method, Object[] args) throws MBeanException, ReflectionException {
			try {
				return method.invoke(component, args);
			} catch (InvocationTargetException e) {
				final Throwable cause = e.getCause();
				if (cause instanceof Exception) {
					throw new MBeanException((Exception) cause);
				}
				throw (Error) cause;
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new ReflectionException(e);
			}
		}

		protected static List<String> typeNames(Class<?>[] types) {
			final List<String> names = new ArrayList<>();
			for (Class<?> type : types) {
				names.add(type.getName());
			}
			return names;
		}

		protected static <T> List<T> nonNull(List<T> list) {
			return list == null ? Collections.emptyList() : list;
		}
	}
}
