// Stand-in for the cube server's extended plugin: classes of one interface keyed by name, created through their constructors and injected.
package com.quartetfs.fwk.types.impl;

import com.quartetfs.fwk.QuartetExtendedPlugin;
import com.quartetfs.fwk.QuartetRuntimeException;
import com.quartetfs.fwk.types.IExtendedPlugin;
import com.quartetfs.fwk.types.IFactoryValue;
import org.springframework.util.ClassUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExtendedPlugin<I> implements IExtendedPlugin<I>, Serializable {

	private static final long serialVersionUID = 1L;

	/** The interface of the created objects, under which objects are injected. */
	protected final Class<?> intf;

	protected final Map<String, FactoryValue<I>> factories = new ConcurrentHashMap<>();

	/** An extended plugin for the interface named by the class's {@link QuartetExtendedPlugin} annotation. */
	public ExtendedPlugin() {
		this.intf = getClass().getAnnotation(QuartetExtendedPlugin.class).intf();
	}

	@Override
	public IFactoryValue<I> valueOf(String key) {
		return key == null ? null : factories.get(key);
	}

	@Override
	public Set<String> keys() {
		return Collections.unmodifiableSet(factories.keySet());
	}

	@Override
	public void add(String key, String description, Class<? extends I> type) {
		factories.put(key, new FactoryValue<>(intf, key, description, type));
	}

	/** Creates objects of a registered class, then hands them what was injected for its interface and key. */
	public static class FactoryValue<I> implements IFactoryValue<I>, Serializable {

		private static final long serialVersionUID = 1L;

		protected final Class<?> intf;

		protected final String key;

		protected final String description;

		protected final Class<? extends I> type;

		public FactoryValue(Class<?> intf, String key, String description, Class<? extends I> type) {
			this.intf = intf;
			this.key = key;
			this.description = description;
			this.type = type;
		}

		@Override
		public String description() {
			return description;
		}

		@Override
		public I create(Object... args) {
			final Object[] arguments = args == null ? new Object[0] : args;
			final I created = construct(arguments);
			for (Object injected : ExtendedPluginInjector.getInjections(intf, key)) {
				inject(created, injected);
			}
			return created;
		}

		protected I construct(Object[] args) {
			for (Constructor<?> constructor : type.getConstructors()) {
				if (accepts(constructor.getParameterTypes(), args)) {
					try {
						return type.cast(constructor.newInstance(args));
					} catch (InvocationTargetException e) {
						throw unwrap(e);
					} catch (ReflectiveOperationException e) {
						throw new QuartetRuntimeException("Cannot create a " + type.getName(), e);
					}
				}
			}
			throw new QuartetRuntimeException("No constructor of " + type.getName() + " accepts " + Arrays.toString(args));
		}

		/** Hands the object to the public single-argument setter with the most specific parameter type that accepts it. */
		protected void inject(Object target, Object injected) {
			if (injected == null) {
				return;
			}
			Method setter = null;
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().startsWith("set") && method.getParameterCount() == 1
						&& !Modifier.isStatic(method.getModifiers())
						&& method.getParameterTypes()[0].isInstance(injected)
						&& (setter == null || setter.getParameterTypes()[0].isAssignableFrom(method.getParameterTypes()[0]))) {
					setter = method;
				}
			}
			if (setter == null) {
				return;
			}
			try {
				setter.invoke(target, injected);
			} catch (InvocationTargetException e) {
				throw unwrap(e);
			} catch (ReflectiveOperationException e) {
				throw new QuartetRuntimeException("Cannot inject " + injected + " into " + target, e);
			}
		}

		protected static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
			if (parameterTypes.length != args.length) {
				return false;
			}
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null ? parameterTypes[i].isPrimitive()
						: !ClassUtils.resolvePrimitiveIfNecessary(parameterTypes[i]).isInstance(args[i])) {
					return false;
				}
			}
			return true;
		}

		/** A runtime failure of the constructor or setter goes on as it is; a checked one is wrapped. */
		protected RuntimeException unwrap(InvocationTargetException e) {
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				return (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			return new QuartetRuntimeException("Cannot create a " + type.getName(), cause);
		}
	}
}
