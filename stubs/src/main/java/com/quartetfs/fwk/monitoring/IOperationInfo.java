// Stand-in for the cube server's operation description: an operation of a monitored component.
package com.quartetfs.fwk.monitoring;

public interface IOperationInfo {

	/** @return the name of the component's method */
	String getName();

	String getDescription();

	String[] getParametersNames();

	/** @return the parameter types of the component's method */
	Class<?>[] getParametersType();

	/** @return the return type, null for none */
	Class<?> getReturnType();
}
