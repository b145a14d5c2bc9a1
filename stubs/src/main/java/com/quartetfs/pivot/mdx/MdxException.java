// Stand-in for the cube server's MDX exception: the checked failure to parse or handle an MDX statement.
package com.quartetfs.pivot.mdx;

public class MdxException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdxException(String message) {
		super(message);
	}

	public MdxException(String message, Throwable cause) {
		super(message, cause);
	}
}
