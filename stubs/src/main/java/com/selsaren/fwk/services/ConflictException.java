// Stand-in for the framework's service exception for a request that conflicts with the current state.
package com.selsaren.fwk.services;

public class ConflictException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ConflictException(String message) {
		super(message);
	}
}
