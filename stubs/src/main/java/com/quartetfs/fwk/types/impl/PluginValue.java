// Stand-in for the cube server's plugin value base class: a named value, keyed by its name unless overridden.
package com.quartetfs.fwk.types.impl;

import com.quartetfs.fwk.types.IPluginValue;

import java.io.Serializable;

public abstract class PluginValue implements IPluginValue, Serializable {

	private static final long serialVersionUID = 1L;

	protected final String name;

	protected PluginValue(String name) {
		this.name = name;
	}

	@Override
	public Object key() {
		return name;
	}

	@Override
	public String description() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
