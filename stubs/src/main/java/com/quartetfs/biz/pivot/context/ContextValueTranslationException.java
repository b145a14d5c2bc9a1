// Stand-in for the cube server's checked failure to turn text into a context value.
package com.quartetfs.biz.pivot.context;

public class ContextValueTranslationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContextValueTranslationException(String message) {
		super(message);
	}

	public ContextValueTranslationException(String message, Throwable cause) {
		super(message, cause);
	}
}
