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
import java.util.List;
import java.util.Map;

/**
 * Registers the component under {@code com.quartetfs:type=monitoring,name="<name>"}, and each monitored child,
 * recursively, under its parent's name plus one key: {@code child="<child name>"} for the first level of
 * children, then {@code child2}, {@code child3}... for the deeper ones. A name already registered is replaced.
 * The children are those the components have when the enabler is created.
 */
public class JMXEnabler {

	public static final String DOMAIN = "com.quartetfs";

	protected final String name;

	protected final IMonitoredComponent component;

	public JMXEnabler(String name, IMonitoredComponent component) {
		this.name = name;
		this.component = component;
		try {
			register(ManagementFactory.getPlatformMBeanServer(), component,
					DOMAIN + ":type=monitoring,name=" + ObjectName.quote(name), 1);
		} catch (JMException e) {
			throw new QuartetRuntimeException("Cannot register " + name + " on the MBean server", e);
		}
	}

	protected void register(MBeanServer server, IMonitoredComponent component, String objectName, int level)
			throws JMException {
		final ObjectName on = new ObjectName(objectName);
		if (server.isRegistered(on)) {
			server.unregisterMBean(on);
		}
		server.registerMBean(new MonitoredComponentMBean(component), on);
		final Map<String, ? extends IMonitoredComponent> children = component.getMonitoredChildren();
		if (children != null) {
			final String key = level == 1 ? "child" : "child" + level;
			for (Map.Entry<String, ? extends IMonitoredComponent> child : children.entrySet()) {
				if (child.getValue() != null) {
					register(server, child.getValue(), objectName + "," + key + "=" + ObjectName.quote(child.getKey()),
							level + 1);
				}
			}
		}
	}

	/**
	 * A monitored component as a dynamic MBean: its read-only attributes (each read through the getter of its
	 * key), its statistics (each an attribute named by the statistic) and its operations.
	 */
	public static class MonitoredComponentMBean implements DynamicMBean {

		protected final IMonitoredComponent component;

		public MonitoredComponentMBean(IMonitoredComponent component) {
			this.component = component;
		}

		@Override
		public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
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
