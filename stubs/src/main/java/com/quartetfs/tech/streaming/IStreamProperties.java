// Stand-in for the cube server's stream properties: how a stream is identified and started.
package com.quartetfs.tech.streaming;

public interface IStreamProperties {

	/** The state of a stream when it is created. */
	enum InitialState {
		STARTED, PAUSED
	}

	/** @return the key of the stream, under which its listeners are registered */
	String getKey();

	InitialState getInitialState();
}
