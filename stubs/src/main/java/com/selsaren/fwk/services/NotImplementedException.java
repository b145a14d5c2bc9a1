// Stand-in for the framework's service exception for an operation that the service does not offer.
package com.selsaren.fwk.services;

public class NotImplementedException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException(String message) {
		super(message);
	}
}
