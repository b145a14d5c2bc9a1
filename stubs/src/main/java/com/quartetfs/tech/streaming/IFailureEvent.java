// Stand-in for the cube server's failure event: an exception of a stream, published to its listeners.
package com.quartetfs.tech.streaming;

public interface IFailureEvent extends IStreamEvent {

	/** @return the simple name of the exception's class */
	String getErrorClass();

	String getMessage();

	/** @return the failure event of the exception's cause, null when it has none */
	IFailureEvent getCause();
}
