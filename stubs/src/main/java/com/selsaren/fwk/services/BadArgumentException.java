// Stand-in for the framework's service exception for a request with a wrong argument.
package com.selsaren.fwk.services;

public class BadArgumentException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public BadArgumentException(String message) {
		super(message);
	}
}
