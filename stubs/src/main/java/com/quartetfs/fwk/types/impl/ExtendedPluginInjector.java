// Stand-in for the cube server's extended plugin injector: the objects to hand to every object an extended plugin creates.
package com.quartetfs.fwk.types.impl;

import com.quartetfs.fwk.impl.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedPluginInjector {

	/** The injected objects per (interface, key), in order of injection. */
	protected static final Map<Pair<Class<?>, String>, List<Object>> INJECTIONS = new HashMap<>();

	private ExtendedPluginInjector() {
	}

	/**
	 * Records an object to inject into every object that the extended plugin of the interface creates
	 * for the key; each is handed it through its setter whose parameter type accepts it.
	 */
	public static synchronized void inject(Class<?> intf, String key, Object obj) {
		INJECTIONS.computeIfAbsent(new Pair<>(intf, key), k -> new ArrayList<>()).add(obj);
	}

	/** @return what was injected so far for the interface and key, in order */
	public static synchronized List<Object> getInjections(Class<?> intf, String key) {
		final List<Object> injections = INJECTIONS.get(new Pair<Class<?>, String>(intf, key));
		return injections == null ? new ArrayList<>() : new ArrayList<>(injections);
	}
}
