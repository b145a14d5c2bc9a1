// Stand-in for the cube server's monitored property: a display name and an attribute key.
package com.quartetfs.fwk.impl;

import com.quartetfs.fwk.IProperty;

public class Property implements IProperty {

	protected final String name;

	protected final String key;

	public Property(String displayName, String attributeName) {
		this.name = displayName;
		this.key = attributeName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getKey() {
		return key;
	}
}
