// Stand-in for the cube server's plugin: values of one interface keyed by IPluginValue.key().
package com.quartetfs.fwk.types.impl;

import com.quartetfs.fwk.types.IPlugin;
import com.quartetfs.fwk.types.IPluginValue;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Plugin<I> implements IPlugin<I>, Serializable {

	private static final long serialVersionUID = 1L;

	protected final Map<Object, I> values = new ConcurrentHashMap<>();

	@Override
	public I valueOf(Object key) {
		return key == null ? null : values.get(key);
	}

	@Override
	public Set<Object> keys() {
		return Collections.unmodifiableSet(values.keySet());
	}

	/** The value must be an {@link IPluginValue}: it is kept under its key. */
	@Override
	public void add(I value) {
		values.put(((IPluginValue) value).key(), value);
	}
}
