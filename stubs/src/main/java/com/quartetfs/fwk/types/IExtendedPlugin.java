// Stand-in for the cube server's extended plugin: classes of one interface, each under a key, created on demand.
package com.quartetfs.fwk.types;

import java.util.Set;

public interface IExtendedPlugin<I> {

	/** @return the factory of the class under the given key, null when none */
	IFactoryValue<I> valueOf(String key);

	Set<String> keys();

	/** Registers the class under the given key, replacing an earlier one. */
	void add(String key, String description, Class<? extends I> type);
}
