// Stand-in for the cube server's extended plugin annotation: marks an extended plugin class that the registry finds and keys by its interface.
package com.quartetfs.fwk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuartetExtendedPlugin {

	/** @return the interface of the objects the plugin creates, the key of the plugin in the registry */
	Class<?> intf();

	String description();
}
