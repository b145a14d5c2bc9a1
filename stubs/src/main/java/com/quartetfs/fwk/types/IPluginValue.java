// Stand-in for the cube server's plugin value: a value held by a plugin under its key.
package com.quartetfs.fwk.types;

public interface IPluginValue {

	/** @return the key of the value in its plugin */
	Object key();

	String description();
}
