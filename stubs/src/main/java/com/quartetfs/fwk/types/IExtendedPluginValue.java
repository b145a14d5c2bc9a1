// Stand-in for the cube server's extended plugin value: an object created by an extended plugin, which knows its key.
package com.quartetfs.fwk.types;

public interface IExtendedPluginValue {

	/** @return the key under which the object's class is registered in its extended plugin */
	String getType();
}
