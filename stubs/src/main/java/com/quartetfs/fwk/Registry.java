// Stand-in for the cube server's registry: the plugins and extended plugins found on the classpath, and the default implementations.
package com.quartetfs.fwk;

import com.quartetfs.fwk.types.IExtendedPlugin;
import com.quartetfs.fwk.types.IPlugin;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

import java.util.HashMap;
import java.util.Map;

public class Registry {

	/** The packages scanned for annotated plugin classes. */
	protected static final String[] SCANNED_PACKAGES = { "com.selsaren", "com.quartetfs" };

	/** The plugins by interface; null until the classpath is scanned. */
	protected static Map<Class<?>, IPlugin<?>> plugins;

	/** The extended plugins by interface; null until the classpath is scanned. */
	protected static Map<Class<?>, IExtendedPlugin<?>> extendedPlugins;

	private Registry() {
	}

	/** @return the plugin of the interface found by the scan, null when none */
	@SuppressWarnings("unchecked")
	public static synchronized <I> IPlugin<I> getPlugin(Class<I> intf) {
		scan();
		return (IPlugin<I>) plugins.get(intf);
	}

	/** @return the extended plugin of the interface found by the scan, null when none */
	@SuppressWarnings("unchecked")
	public static synchronized <I> IExtendedPlugin<I> getExtendedPlugin(Class<I> intf) {
		scan();
		return (IExtendedPlugin<I>) extendedPlugins.get(intf);
	}

	/**
	 * Creates the default implementation of the interface: the class
	 * {@code <package of intf>.impl.<simple name of intf without its leading 'I'>}, through its no-arg constructor.
	 */
	public static <T> T create(Class<T> intf) {
		final String simpleName = intf.getSimpleName();
		final String className = intf.getPackageName() + ".impl."
				+ (simpleName.startsWith("I") ? simpleName.substring(1) : simpleName);
		try {
			return intf.cast(Class.forName(className, true, intf.getClassLoader()).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new QuartetRuntimeException("Cannot create the implementation " + className + " of " + intf.getName(), e);
		}
	}

	/** On first use, finds and instantiates the annotated plugin classes, each keyed by its annotation's interface. */
	protected static void scan() {
		if (plugins != null) {
			return;
		}
		final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(QuartetPlugin.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(QuartetExtendedPlugin.class));
		final Map<Class<?>, IPlugin<?>> foundPlugins = new HashMap<>();
		final Map<Class<?>, IExtendedPlugin<?>> foundExtendedPlugins = new HashMap<>();
		for (String scannedPackage : SCANNED_PACKAGES) {
			for (BeanDefinition candidate : scanner.findCandidateComponents(scannedPackage)) {
				final String className = candidate.getBeanClassName();
				try {
					final Class<?> type = ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
					final Object instance = type.getDeclaredConstructor().newInstance();
					final QuartetPlugin plugin = type.getAnnotation(QuartetPlugin.class);
					if (plugin != null) {
						foundPlugins.put(plugin.intf(), (IPlugin<?>) instance);
					}
					final QuartetExtendedPlugin extendedPlugin = type.getAnnotation(QuartetExtendedPlugin.class);
					if (extendedPlugin != null) {
						foundExtendedPlugins.put(extendedPlugin.intf(), (IExtendedPlugin<?>) instance);
					}
				} catch (ReflectiveOperationException | LinkageError e) {
					throw new QuartetRuntimeException("Cannot instantiate the plugin " + className, e);
				}
			}
		}
		extendedPlugins = foundExtendedPlugins;
		plugins = foundPlugins;
	}
}
