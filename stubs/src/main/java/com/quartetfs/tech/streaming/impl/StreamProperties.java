// Stand-in for the cube server's stream properties: a plain holder.
package com.quartetfs.tech.streaming.impl;

import com.quartetfs.tech.streaming.IStreamProperties;

public class StreamProperties implements IStreamProperties {

	protected final String key;

	protected final String id;

	protected final String name;

	protected final InitialState initialState;

	protected final boolean dumpEventsOnFailure;

	public StreamProperties(String key, String id, String name, InitialState initialState, boolean dumpEventsOnFailure) {
		this.key = key;
		this.id = id;
		this.name = name;
		this.initialState = initialState;
		this.dumpEventsOnFailure = dumpEventsOnFailure;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public InitialState getInitialState() {
		return initialState;
	}

	@Override
	public String toString() {
		return "StreamProperties [key=" + key + ", id=" + id + ", name=" + name + ", initialState=" + initialState
				+ ", dumpEventsOnFailure=" + dumpEventsOnFailure + "]";
	}
}
