// Stand-in for the cube server's factory value: creates objects of a class registered in an extended plugin.
package com.quartetfs.fwk.types;

public interface IFactoryValue<I> {

	/** Creates an object through the constructor matching the arguments, then injects it. */
	I create(Object... args);

	String description();
}
