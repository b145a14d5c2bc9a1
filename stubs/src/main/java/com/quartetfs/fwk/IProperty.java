// Stand-in for the cube server's monitored property: an attribute of a monitored component, with its display name.
package com.quartetfs.fwk;

public interface IProperty {

	/** @return the name shown for the attribute */
	String getName();

	/** @return the attribute key x, read through the component's getX() */
	String getKey();
}
