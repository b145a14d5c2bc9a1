// Stand-in for the framework's service exception for a failure inside the service.
package com.selsaren.fwk.services;

public class InternalServiceException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public InternalServiceException(String message) {
		super(message);
	}

	public InternalServiceException(Throwable cause) {
		super(cause);
	}

	public InternalServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
