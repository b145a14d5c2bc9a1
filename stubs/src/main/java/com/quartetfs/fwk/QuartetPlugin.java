// Stand-in for the cube server's plugin annotation: marks a plugin class that the registry finds and keys by its interface.
package com.quartetfs.fwk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuartetPlugin {

	/** @return the interface of the plugin's values, the key of the plugin in the registry */
	Class<?> intf();

	String description();
}
