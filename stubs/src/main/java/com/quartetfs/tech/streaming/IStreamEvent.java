// Stand-in for the cube server's stream event: one publication of a stream.
package com.quartetfs.tech.streaming;

public interface IStreamEvent {

	/** @return the identifier of the event, increasing within its stream */
	long getId();
}
