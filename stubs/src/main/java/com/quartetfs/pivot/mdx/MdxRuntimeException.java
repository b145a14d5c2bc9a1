// Stand-in for the cube server's unchecked MDX exception.
package com.quartetfs.pivot.mdx;

import com.quartetfs.fwk.QuartetRuntimeException;

public class MdxRuntimeException extends QuartetRuntimeException {

	private static final long serialVersionUID = 1L;

	public MdxRuntimeException(String message) {
		super(message);
	}

	public MdxRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
