// Stand-in for the cube server's plugin: values of one interface, each under its own key.
package com.quartetfs.fwk.types;

import java.util.Set;

public interface IPlugin<I> {

	/** @return the value under the given key, null when none */
	I valueOf(Object key);

	Set<Object> keys();

	/** Adds the value under its key ({@link IPluginValue#key()}), replacing an earlier one. */
	void add(I value);
}
