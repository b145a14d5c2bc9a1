// Stand-in for the cube server's unchecked runtime exception.
package com.quartetfs.fwk;

public class QuartetRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QuartetRuntimeException() {
		super();
	}

	public QuartetRuntimeException(String message) {
		super(message);
	}

	public QuartetRuntimeException(Throwable cause) {
		super(cause);
	}

	public QuartetRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
