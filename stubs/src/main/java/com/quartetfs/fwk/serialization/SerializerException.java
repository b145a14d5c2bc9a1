// Stand-in for the cube server's serializer exception: the checked failure of a (de)serialization.
package com.quartetfs.fwk.serialization;

public class SerializerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializerException(String message, Throwable cause) {
		super(message, cause);
	}
}
