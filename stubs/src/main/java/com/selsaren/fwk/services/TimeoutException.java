// Stand-in for the framework's service exception for a request that did not get an answer in time.
package com.selsaren.fwk.services;

public class TimeoutException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}

	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
